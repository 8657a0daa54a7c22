package com.galrilin.sdk.foundation;

public class Verifier extends Core {

	private native long fbsCreateVerifier();

	private native boolean fbsDestroyVerifier(long verifier_handle);

	private native boolean fbsVerifierInit(long verifier_handle,
			String pipeline_name);

	private native boolean fbsVerifierVerify(long verifier_handle,
			long probe_handle, long reference_handle, long results_handle,
			long thread_index);

	private native boolean fbsVerifierGetConfiguration(long verifier_handle,
			Long configuration_handle);

	/**
	 * Constructor method for a Verifier object.
	 * 
	 * @param pipeline_name
	 *            The pipeline name to use.
	 * @throws CustomException
	 *             Thrown when the native handle is missing or initialization fails.
	 */
	public Verifier(String pipeline_name) throws CustomException {
		// Rejects a null or empty name before the native object is created, so bad input never
		// allocates a native handle.
		if (pipeline_name == null || pipeline_name.isEmpty()) {
			throw new IllegalArgumentException("pipelineId is null or empty");
		}
		// Handle creation has to come before initialize, because initialize rejects a zero handle.
		internalHandle = fbsCreateVerifier();
		initialize(pipeline_name);
	}

	@Override
	public void dispose() {
		// Logged only when jdebugLevel is above 8.
		if (jdebugLevel > 8) {
			System.out.println("finalize : " + this.getClass().toString()
					+ " :: " + internalHandle);
		}
		// Passes the current handle straight to native code and then zeroes it. A second call, for
		// example explicit dispose followed by finalize, passes 0 to fbsDestroyVerifier, and other
		// methods throw afterwards because the handle is zero.
		fbsDestroyVerifier(internalHandle);
		internalHandle = 0;
	}

	@Override
	public void finalize() {
		this.dispose();
	}

	/**
	 * Initializes the verifier object for a specified pipeline
	 * 
	 * @param pipeline_name
	 *            The pipeline name to use.
	 * @throws CustomException
	 *             Thrown when the native handle is missing or initialization fails.
	 */
	private void initialize(String pipeline_name) throws CustomException {
		if (pipeline_name == null || pipeline_name.isEmpty()) {
			throw new IllegalArgumentException("pipelineId is null or empty");
		}

		if (internalHandle == 0) {
			throw new CustomException("internal handle is NULL");
		}

		// A false result hands error reporting to checkError on this handle.
		if (!fbsVerifierInit(internalHandle, pipeline_name)) {
			checkError(internalHandle);
		}
	}

	/**
	 * Verifies a probe IdRecord against a gallery IdRecord and returns the
	 * matching results.
	 * 
	 * @param probe_id_record
	 *            The probe IdRecord.
	 * @param gallery_id_record
	 *            The gallery IdRecord.
	 * @return The ResultList representing the matching results.
	 * @throws CustomException
	 *             Thrown when the native handle is missing or verification fails.
	 */
	public ResultList verify(IdRecord probe_id_record,
			IdRecord gallery_id_record) throws CustomException {
		if (probe_id_record == null) {
			throw new IllegalArgumentException("probe is null");
		}

		if (gallery_id_record == null) {
			throw new IllegalArgumentException("gallery is null");
		}

		// Every call uses thread index 0.
		long thread_index = 0;
		// A new ResultList is made on each call and filled by native code through its handle.
		ResultList results = new ResultList();
		// Checked after the argument checks, so a disposed verifier given null records throws
		// IllegalArgumentException instead of CustomException.
		if (internalHandle == 0) {
			throw new CustomException("internal handle is NULL");
		}

		if (!fbsVerifierVerify(internalHandle, probe_id_record.getHandle(),
				gallery_id_record.getHandle(), results.getHandle(),
				thread_index)) {
			checkError(internalHandle);
		}
		return results;
	}

	/**
	 * Retrieves the current configuration of the verifier.
	 * 
	 * @return The TemplateMatcherConfiguration associated with the verifier.
	 * @throws CustomException
	 *             Thrown when the native handle is missing or the query fails.
	 */
	public TemplateMatcherConfiguration getConfiguration()
			throws CustomException {
		// Passed into native code, which is expected to set the configuration handle. Initial
		// value 0.
		Long tempMatchConfHande = new Long(0);
		if (internalHandle == 0) {
			throw new CustomException("internal handle is NULL");
		}
		if (!fbsVerifierGetConfiguration(internalHandle, tempMatchConfHande)) {
			checkError(internalHandle);
		}
		// Built from the Long passed into native code, not from any return value.
		return new TemplateMatcherConfiguration(tempMatchConfHande);

	}
}
