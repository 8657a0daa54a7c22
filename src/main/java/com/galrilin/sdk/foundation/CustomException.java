package com.galrilin.sdk.foundation;

/**
 * This class is used for any exception occurred when using the Foundation SDK
 */
public class CustomException extends Exception
{
	private static final long serialVersionUID = 1L;
	/**
	 * Fills the value, message, details and severity for the last error of the given handle in
	 * place.
	 */
	private native boolean fbsGetLastErrorVerbose(long handleA, Integer errorValueA, StringBuffer errorStringA, StringBuffer strDetailsA, Integer errorSeverityA);
	private StringBuffer exceptionStringM = new StringBuffer();
	private StringBuffer strDetailsM = new StringBuffer();

	/**
	 * Construct an exception from a generic String
	 * @param exceptionA the detailed message of the exception
	 */
	public CustomException (String exceptionA)
	{
		super(exceptionA);
		exceptionStringM.append(exceptionA);
	}

/**
 * Construct an exception from the last Foundation error of the given handle
 * @param handleA handle to query the last error from
 */
	CustomException (long handleA)
	{
		// getMessage always returns this fixed text; the native details appear only through
		// toString.
		super("Foundation error.");

		/// \brief    Output parameter containing the last internal error as an integer value
		Integer errorValueL = new Integer(0);

		/// \brief    Output parameter containing the last internal error as a string
		StringBuffer errorStringL = new StringBuffer();

		/// \brief    Output parameter containing the last internal error detailed string
		StringBuffer errorDetailsL = new StringBuffer();

		/// \brief	Output parameter containing the severity level of the last internal error.
		Integer severetyLevelL = new Integer(0);

		boolean returnValueL = fbsGetLastErrorVerbose(handleA, errorValueL, errorStringL, errorDetailsL, severetyLevelL);
			// If the lookup fails, only a note about that is recorded and the details stay empty.
			if (true == returnValueL)
			{
				exceptionStringM.append("ExceptionString: ").append(errorStringL);
				strDetailsM.append("\nDetails: ").append(errorDetailsL);
			}
			else
			{
				exceptionStringM.append("\nThe method getLastErrorVerbose() did not work.");
			}
	}

	@Override
	public String toString()
	{
		// Concatenates the message and the details, the latter starting on a new line.
		return exceptionStringM.toString() + strDetailsM.toString();
	}
}
