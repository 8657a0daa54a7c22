package com.galrilin.sdk.foundation;

/**
  * The class represent version information.
  */
public class Version {
	private String message;
	/**
	 * Fields are declared major, tiny, build, minor; the order here carries no meaning, and each
	 * has its own getter and setter.
	 */
	private Integer major, tiny, build, minor;

	/**
	  * Get message string for version
	  * @return String message string for version
	  */
	public String getMessage() {
		return message;
	}

	/**
	  * Set message string for version
	  * @param message message string for version
	  */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	  * Get the major version number
	  * @return Integer major version number
	  */
	public Integer getMajor() {
		return major;
	}

	/**
	  * Set the major version number
	  * @param major major version number
	  */
	public void setMajor(Integer major) {
		this.major = major;
	}

	/**
	  * Get the tiny version number
	  * @return Integer tiny version number
	  */
	public Integer getTiny() {
		return tiny;
	}

	/**
	  * Set the tiny version number
	  * @param tiny tiny version number
	  */
	public void setTiny(Integer tiny) {
		this.tiny = tiny;
	}

	/**
	  * Get the build number
	  * @return Integer build number
	  */
	public Integer getBuild() {
		return build;
	}

	/**
	  * Set the build number
	  * @param build build number
	  */
	public void setBuild(Integer build) {
		this.build = build;
	}

	/**
	  * Get the minor version number
	  * @return Integer minor version number
	  */
	public Integer getMinor() {
		return minor;
	}

	/**
	  * Set the minor version number
	  * @param minor minor version number
	  */
	public void setMinor(Integer minor) {
		this.minor = minor;
	}

	/**
	  * Creates an instance of Version
	  */
	public Version() {
		// Every number field starts at 0 and the message at the empty string, so a fresh instance
		// never returns null from its getters. The setters still accept null, so callers that
		// unbox these values must not assume non-null after a setter call.
		major = new Integer(0);
		tiny = new Integer(0);
		build = new Integer(0);
		minor = new Integer(0);
		message = "";
	}

}
