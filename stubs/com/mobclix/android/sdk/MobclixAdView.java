/*
 * Stand-in for the Mobclix SDK's ad view (com.mobclix.android.sdk, which can't be had here): an empty
 * view that shows no ad. There is no ad network here, so each ad request fails with NO_AD.
 */
package com.mobclix.android.sdk;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MobclixAdView extends View {
	public static final int NO_AD = -1;
	private static final String TAG = "MobclixAdView";

	private final List<MobclixAdViewListener> listeners = new ArrayList<MobclixAdViewListener>();

	public MobclixAdView(Context context) {
		super(context);
	}

	public void addMobclixAdViewListener(MobclixAdViewListener listener) {
		listeners.add(listener);
	}

	public void getAd() {
		Log.i(TAG, "ad request (no ad network here)");
		for (MobclixAdViewListener listener : listeners) {
			listener.onFailedLoad(this, NO_AD);
		}
	}

	public void setRefreshTime(long millis) {
		Log.i(TAG, "refresh every " + millis + " ms");
	}

	public void pause() {
		Log.i(TAG, "pause");
	}

	public void resume() {
		Log.i(TAG, "resume");
	}
}
