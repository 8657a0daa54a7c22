package com.galrilin.sdk.foundation;

/**
 * Common functionalities throughout the whole Foundation SDK.
 */
public  class Common extends Core
{
	private static native boolean fbsSetQueryLanguageSize(int sizeA);
	private static native boolean fbsSetGlobalConfigurationPath(String configurationPathA);
	private static native String fbsGetFoundationVersionStr();
	/**
	 * Major, minor, tiny and build are filled through the boxed objects passed in; the status
	 * message is appended to the buffer.
	 */
	private static native void fbsGetFoundationVersion(Integer majorA, Integer minorA, Integer tinyA, Integer buildA, StringBuffer statusMessageA);
		
	/**
	 * Holds no native handle, so there is nothing to release.
	 */
	@Override
	public void dispose()
	{
	}
	
	@Override
	public void finalize()
	{
		dispose();
	}
	
	@Override
	public String getObjectInformation (int typeA)
	{
		// Rejects negative types before they reach the native call.
		if (typeA < 0) throw new IllegalArgumentException("getObjectInformation level is smaller than 0.");
		return super.getObjectInformation(typeA);
	}
	
	@Override
	public void setDebugLevel(int levelA)
	{
		if (levelA < 0) throw new IllegalArgumentException("getObjectInformation level is smaller than 0.");
		super.setDebugLevel(levelA);
	}
	
	/**
	 * Function to set the global configuration path to a configuration file.
	 * @param globalConfigurationPathA Path to the global configuration file
	 * @throws CustomException 
	 */
	public static void setGlobalConfigurationPath(String globalConfigurationPathA) throws CustomException
	{
		if ((globalConfigurationPathA == null) || (globalConfigurationPathA.equals("")))
			throw new IllegalArgumentException("global configuration path is null or empty.");
		
		// Throws a plain message rather than calling checkError, since there is no handle to query
		// here.
		if (fbsSetGlobalConfigurationPath(globalConfigurationPathA)!= true)
		{
			throw new CustomException("Error in Setting Configuration Path");
		}
		return;
	}
	
	/**
	 * Function for returning the version string of the SDK.
	 * @return SDK Version
	 */
	public static String getFoundationVersionStr()
	{
		return fbsGetFoundationVersionStr();
	}
	
	/**
	 * Function for returning the version of the SDK.
	 * @return SDK Version with major, minor, tiny, build and status message
	 */
	public static Version getFoundationVersion()
	{
		Version versionL = new Version();
		StringBuffer messageL = new StringBuffer();
		// Passes the Version's own boxed fields so the native call can fill them in place.
		fbsGetFoundationVersion(versionL.getMajor(), versionL.getMinor(), versionL.getTiny(), versionL.getBuild(), messageL);
		// The message is copied out only after the native call has written it.
		versionL.setMessage(messageL.toString());
		return versionL;
	}
}
