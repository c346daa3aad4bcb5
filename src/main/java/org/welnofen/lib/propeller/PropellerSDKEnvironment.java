/*
 * Names each server environment with its SDK page URL, three API URLs and analytics id. PRODUCTION
 * and TEST are fixed when constructed; DEBUG starts with every value null and gets values only
 * through setDebugEnvironment. That method writes the fields of the enum constant itself, so the
 * new values are seen process-wide by every later accessor call.
 */
package org.welnofen.lib.propeller;

/**
 * The server set the SDK talks to. The hosts are placeholders; DEBUG takes its values from
 * setDebugEnvironment. analyticsId() returns the same String instance on every call.
 */
enum PropellerSDKEnvironment {
	PRODUCTION("production",
		"https://sdk.welnofen.example/",
		"https://api.welnofen.example/welnofen",
		"https://api.welnofen.example/tournament",
		"https://api.welnofen.example/challenge",
		"UA-XXXXX-1"),
	TEST("test",
		"https://sandbox-sdk.welnofen.example/",
		"https://sandbox-api.welnofen.example/welnofen",
		"https://sandbox-api.welnofen.example/tournament",
		"https://sandbox-api.welnofen.example/challenge",
		"UA-XXXXX-2"),
	/**
	 * Until setDebugEnvironment runs, every URL and id accessor of DEBUG returns null.
	 */
	DEBUG("debug", null, null, null, null, null);

	private final String mValue;
	/**
	 * Not final, only so that setDebugEnvironment can overwrite DEBUG's values.
	 */
	private String mOnlineSdkUrl;
	private String mWelnofenApiUrl;
	private String mTournamentApiUrl;
	private String mChallengeApiUrl;
	private String mAnalyticsId;

	PropellerSDKEnvironment(String value, String onlineSdkUrl, String welnofenApiUrl, String tournamentApiUrl, String challengeApiUrl, String analyticsId) {
		mValue = value;
		mOnlineSdkUrl = onlineSdkUrl;
		mWelnofenApiUrl = welnofenApiUrl;
		mTournamentApiUrl = tournamentApiUrl;
		mChallengeApiUrl = challengeApiUrl;
		mAnalyticsId = analyticsId;
	}

	/**
	 * The parameter order differs from the constructor's: challenge, then tournament, then
	 * welnofen API URL, so callers must follow this method's order.
	 */
	static void setDebugEnvironment(String onlineSdkUrl, String challengeApiUrl, String tournamentApiUrl, String welnofenApiUrl, String analyticsId) {
		DEBUG.mOnlineSdkUrl = onlineSdkUrl;
		DEBUG.mChallengeApiUrl = challengeApiUrl;
		DEBUG.mTournamentApiUrl = tournamentApiUrl;
		DEBUG.mWelnofenApiUrl = welnofenApiUrl;
		DEBUG.mAnalyticsId = analyticsId;
	}

	public String value() {
		return mValue;
	}

	public String onlineSdkUrl() {
		return mOnlineSdkUrl;
	}

	public String welnofenApiUrl() {
		return mWelnofenApiUrl;
	}

	public String tournamentApiUrl() {
		return mTournamentApiUrl;
	}

	public String challengeApiUrl() {
		return mChallengeApiUrl;
	}

	public String analyticsId() {
		return mAnalyticsId;
	}
}
