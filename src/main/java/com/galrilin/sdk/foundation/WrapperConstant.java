package com.galrilin.sdk.foundation;

/**
  * This class serves a single purpose.  And that is to sit on top of all the other classes
  * for the purpose of having 1 class to handle all the constants for the package.
  */
public class WrapperConstant {
    /** Name of the property that switches the running mode. */
	public static final String FBS_RUNNING_MODE_SWITCH  = "fbsDebug";
	/** Name of the environment variable holding the SDK path. */
    public static final String ENV_SDK_PATH				= "SDK_PATH";
    /** Gets the library to plug in for release build. */
	public static final String ENV_SDK_RELEASE_LIB		= "ABISFoundationSDK_JNI";
	/** Gets the library to plug in for debug build. */
	public static final String ENV_SDK_DEBUG_LIB		= "ABISFoundationSDK_JNId";

}
