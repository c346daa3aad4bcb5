package org.welnofen.lib.propeller.gcm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values of the push part kept in shared preferences, so they outlive the process.
 */
final class PropellerSDKGCMUtil {

	static void setCachedInt(Context context, String key, int value) {
		// commit writes synchronously, so the value is stored when the call returns, at the cost
		// of a disk write on the caller's thread.
		getPreferences(context).edit().putInt(key, value).commit();
	}

	static void setCachedString(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * Zero when nothing is cached.
	 */
	static int getCachedInt(Context context, String key) {
		return getPreferences(context).getInt(key, 0);
	}

	static String getCachedString(Context context, String key) {
		// Null when nothing is cached.
		return getPreferences(context).getString(key, null);
	}

	private static SharedPreferences getPreferences(Context context) {
		// A package "x.y" gives the file "x.y.psdk.gcm", private to the application.
		return context.getSharedPreferences(context.getPackageName() + ".psdk.gcm", Context.MODE_PRIVATE);
	}
}
