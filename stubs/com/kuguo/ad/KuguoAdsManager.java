/*
 * Stand-in for the Kuguo ad SDK's manager (com.kuguo.ad, which can't be had here):
 * each call is only logged; no ad, push message or sprite is shown.
 */
package com.kuguo.ad;

import android.content.Context;
import android.util.Log;

public class KuguoAdsManager {
	private static final String TAG = "KuguoAdsManager";
	private static KuguoAdsManager instance;

	public static synchronized KuguoAdsManager getInstance() {
		if (instance == null) {
			instance = new KuguoAdsManager();
		}
		return instance;
	}

	public void setCooId(Context context, String cooId) {
		Log.i(TAG, "setCooId " + cooId);
	}

	public void receivePushMessage(Context context, boolean receive) {
		Log.i(TAG, "receivePushMessage " + receive);
	}

	public void showKuguoSprite(Context context, int type) {
		Log.i(TAG, "showKuguoSprite " + type);
	}

	public void recycle(Context context) {
		Log.i(TAG, "recycle");
	}
}
