/*
 * Stand-in for Umeng analytics' MobclickAgent (com.umeng.analytics, which can't be had here).
 * Events are only logged. The online config is what the real agent keeps after updateOnlineConfig:
 * the shared preferences "umeng_online_config", which hold nothing until a run or test puts values there.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String ONLINE_CONFIG = "umeng_online_config";

	public static void updateOnlineConfig(Context context) {
		Log.i("MobclickAgent", "updateOnlineConfig (no Umeng server here: keeps the stored config)");
	}

	public static void onEvent(Context context, String event) {
		Log.i("MobclickAgent", "onEvent " + event);
	}

	/** The online value of {@code key}, or "" when there is none. */
	public static String getConfigParams(Context context, String key) {
		return context.getSharedPreferences(ONLINE_CONFIG, Context.MODE_PRIVATE).getString(key, "");
	}
}
