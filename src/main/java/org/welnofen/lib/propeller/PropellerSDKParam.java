/*
 * Ties each SDK parameter to the key string given by value(), which often differs from the
 * constant name, e.g. WEBSITE gives "url" and SCREEN_DIMENSION_1 gives "screenD1".
 */
package org.welnofen.lib.propeller;

enum PropellerSDKParam {
	SDK_ACTION("sdkAction"),
	LAUNCHER_VERSION("launcherVersion"),
	TOURNAMENT_ID("tournamentID"),
	MATCH_ID("matchID"),
	GAME_ID("gameID"),
	GAME_SECRET("gameSecret"),
	SCORE("score"),
	PARAMS("params"),
	DEVELOPMENT("development"),
	OPTIMIZE("optimize"),

	PLATFORM_VERSION("platform"),
	OS_TYPE("os"),
	OS_VERSION("osVersion"),
	WEBSITE("url"),
	MESSAGE("message"),	
	WHITELIST("whitelist"),
	ORIENTATION("gameOrientation"),
	DEVICE_ID("deviceID"),
	
	NOTIFICATION_PROVIDER("notificationProvider"),	
	NOTIFICATION_TOKEN("notificationToken"),	
	NOTIFICATION_ID("welnofenPushId"),	
	NOTIFICATION_DATA("welnofenPushData"),
	SCREEN_DIMENSION_1("screenD1"),	
	SCREEN_DIMENSION_2("screenD2"),
	SCREEN_DENSITY("pixelDensity"),		
	SOUND_ID("soundID"),
	
	EMAIL_TARGET("email"),
	EMAIL_SUBJECT("subject"),
	EMAIL_BODY("body"),
	PARAMS_JSON("paramsJSON"),
	
	WIDTH("width"),
	HEIGHT("height"),
	SCALE("scale"),
	CALLBACK("callback"),
	
	LONG_MESSAGE("long"),
	SHORT_MESSAGE("short"),
	LINK("link"),
	HOST_LOGIN("hostLogin"),
	ALLOW_CACHE("allowCache"),
	ENABLE("enable"),
	CACHE_BUST("bust");

	/**
	 * Assigned only by the constructor, once per constant.
	 */
	private String mValue;

	PropellerSDKParam(String value) {
		mValue = value;
	}

	/**
	 * Use this rather than name() or toString(), which return the constant name instead of the
	 * key.
	 */
	public String value() {
		return mValue;
	}
}
