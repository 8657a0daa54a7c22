package com.galrilin.sdk.foundation;

import java.io.File;
import java.util.List;

/**
 * Common functionalities throughout the whole Foundation SDK
 */
public abstract class Core
{
	/**
	 * Runs once per class load, before any native method in the package can be called.
	 */
	static
	{
		{
			boolean libLoaded = false;
			List<String> libNames= NativeModuleHelper.getNativeModuleList();
			String libSdkPath = null;

			// A module list from NativeModuleHelper takes priority; every listed path that exists
			// is loaded, not only the first. When none exists, SDK_PATH and the name are tried.
			if (null!=libNames && libNames.size()>0 && !libLoaded) {
				for (String s : libNames) {
					File lib = new File(s);
					if (lib.exists()) {
						System.load(s);
						libLoaded=true;
					}
				}
			}
			if (!libLoaded) {

				// check environment variable
				if (System.getenv(WrapperConstant.ENV_SDK_PATH) != null )
					libSdkPath = System.getenv(WrapperConstant.ENV_SDK_PATH);

				// check command line
				else if (System.getProperty(WrapperConstant.ENV_SDK_PATH) != null )
					libSdkPath = System.getProperty(WrapperConstant.ENV_SDK_PATH);

				// With no SDK_PATH set, the library is loaded by name from the library path; the
				// fbsDebug property selects the debug build.
				if (libSdkPath == null && !libLoaded) {

					// Check debug/release DLL version name
					{
						if (System.getProperty (WrapperConstant.FBS_RUNNING_MODE_SWITCH) != null) {
							System.out.println("Running Foundation Bridge DLL in DEBUG mode !!!");
							System.loadLibrary (WrapperConstant.ENV_SDK_DEBUG_LIB);
						} else {
							System.out.println("Running Foundation Bridge DLL in RELEASE mode !!!");
							System.loadLibrary (WrapperConstant.ENV_SDK_RELEASE_LIB);
						}
						libLoaded = true;
					}

				} else {
					// When the SDK_PATH file does not exist nothing is loaded, and the first
					// native call will fail.
					File file = new File(libSdkPath);
					if (file.exists() && !libLoaded) {
						if (System.getenv(WrapperConstant.ENV_SDK_PATH) != null)
							System.load(System.getenv(WrapperConstant.ENV_SDK_PATH));
						else if (System.getProperty(WrapperConstant.ENV_SDK_PATH) != null)
							System.load(System.getProperty(WrapperConstant.ENV_SDK_PATH));
						libLoaded = true;
					}
				}
			}
		}
		jdebugLevel = 0;
	}
	
	protected long internalHandle = 0;
	/**
	 * Static, so setDebugLevel on any instance changes the level for all classes; dispose methods
	 * log above 8.
	 */
	protected static long jdebugLevel = 0;

	public abstract void dispose ();
	
	private native String fbsGetObjectInformation(int typeA);
	
	// Helper functions
	
	/**
	 * Throws an exception containing the internal Foundation error message for the given handle.
	 * @throws CustomException always
	 */
	@Deprecated
	public void checkError(long handleA) throws CustomException
	{
		throw new CustomException(handleA);
	}
	
	/**
	 * This function returns information of the current object.
	 * @param typeA What information to return
	 * @return Selected information
	 */
	@Deprecated
	protected String getObjectInformation(int typeA)
	{
		return fbsGetObjectInformation(typeA);
	}
	
	/**
	 * This function sets debug level of all classes.
	 * @param levelA debug level
	 */
	@Deprecated
	protected void setDebugLevel(int levelA)
	{
		jdebugLevel=levelA;
	}
	
	@Deprecated
	long getHandle()
	{
		return internalHandle;
	}
	
	@Deprecated
	void setHandle(long handleA)
	{
		internalHandle = handleA;
	}
}
