/*
 * Stand-in for the Chartboost SDK (com.chartboost.sdk, which can't be had here). It shows no ads:
 * it asks the delegate what the real SDK asks, keeps which locations are cached, and an ad it
 * "shows" is an empty view that closes at once, so the delegate hears close and dismiss.
 */
package com.chartboost.sdk;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class ChartBoost {
	private static final String TAG = "ChartBoost";
	private static final String DEFAULT_LOCATION = "Default";
	private static ChartBoost shared;

	private final Context context;
	private final Set<String> cached = new HashSet<String>();
	private ChartBoostDelegate delegate;
	private String appId;

	private ChartBoost(Context context) {
		this.context = context;
	}

	public static synchronized ChartBoost getSharedChartBoost(Context context) {
		if (shared == null) {
			shared = new ChartBoost(context);
		}
		return shared;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppSignature(String appSignature) {
		// no Chartboost server here to sign requests for
	}

	public void install() {
		Log.i(TAG, "install " + appId);
	}

	public void setDelegate(ChartBoostDelegate delegate) {
		this.delegate = delegate;
	}

	public void setReadTimeout(int timeout) {
		Log.i(TAG, "read timeout " + timeout);
	}

	public void cacheInterstitial() {
		cacheInterstitial(DEFAULT_LOCATION);
	}

	public void cacheInterstitial(String location) {
		if (delegate == null || delegate.shouldRequestInterstitial()) {
			cached.add(location);
		}
	}

	public boolean hasCachedInterstitial() {
		return hasCachedInterstitial(DEFAULT_LOCATION);
	}

	public boolean hasCachedInterstitial(String location) {
		return cached.contains(location);
	}

	public void showInterstitial() {
		showInterstitial(DEFAULT_LOCATION);
	}

	public void showInterstitial(String location) {
		View ad = new View(context);
		if (delegate == null || delegate.shouldDisplayInterstitial(ad)) {
			cached.remove(location);
			Log.i(TAG, "interstitial at " + location + " (empty, closed at once)");
			if (delegate != null) {
				delegate.didCloseInterstitial(ad);
				delegate.didDismissInterstitial(ad);
			}
		}
	}

	public void cacheMoreApps() {
		Log.i(TAG, "cacheMoreApps");
	}

	public void showMoreApps() {
		View page = new View(context);
		if (delegate == null || delegate.shouldDisplayMoreApps(page)) {
			Log.i(TAG, "more apps (empty, closed at once)");
			if (delegate != null) {
				delegate.didCloseMoreApps(page);
				delegate.didDismissMoreApps(page);
			}
		}
	}
}
