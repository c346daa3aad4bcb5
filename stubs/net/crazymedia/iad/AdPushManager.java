/*
 * Stand-in for the AdPush SDK's manager (net.crazymedia.iad, which can't be had here):
 * init is only logged; no push ad is shown.
 */
package net.crazymedia.iad;

import android.content.Context;
import android.util.Log;

public class AdPushManager {
	public static void init(Context context, String appId, String appKey, boolean testMode) {
		Log.i("AdPushManager", "init " + appId + (testMode ? " (test mode)" : ""));
	}
}
