/*
 * Gathers the package-private constants the SDK reads: a shared debug helper built in NONE mode,
 * identifier and version strings, key names, and HTTP connection and read timeouts with a retry
 * limit.
 */
package org.welnofen.lib.propeller;

class PropellerSDKConstant {
	/**
	 * Because this field is static final, one instance is created at class load and shared by
	 * every reader.
	 */
	public static final PropellerSDKDebug DEBUG = new PropellerSDKDebug(PropellerSDKDebug.Mode.NONE);

	public static final String WELNOFEN_URL_SCHEME = "grantoohost://";
	public static final String WELNOFEN_NOTIFICATION_ID = "faddface";
	public static final String WELNOFEN_UID_PREFIX = "g2_";
	public static final String LAUNCHER_VERSION = "3.0";
	public static final String LIBRARY_VERSION = "3.0.89";
	public static final String OS_TYPE = "Android";
	public static final String SHARED_PREFERENCES_QUALIFIER = ".psdk";
	public static final String JS_INTERFACE  = "welnofenHostInterface";
	public static final int HTTP_CONNECTION_TIMEOUT = 30000;
	public static final int HTTP_READ_TIMEOUT = 30000;
	public static final int HTTP_MAX_RETRIES = 3;
	//this defines the request code used internally by the SDK
	public static final int REQUEST_CODE = 123456;
}
