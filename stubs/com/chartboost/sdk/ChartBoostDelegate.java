/*
 * Stand-in for the Chartboost SDK's delegate (com.chartboost.sdk, which can't be had here):
 * the questions and events the stand-in ChartBoost puts to it.
 */
package com.chartboost.sdk;

import android.view.View;

public abstract class ChartBoostDelegate {
	public abstract boolean shouldRequestInterstitial();

	public abstract boolean shouldDisplayInterstitial(View interstitialView);

	public abstract void didDismissInterstitial(View interstitialView);

	public abstract void didCloseInterstitial(View interstitialView);

	public abstract void didClickInterstitial(View interstitialView);

	public abstract boolean shouldDisplayMoreApps(View moreAppsView);

	public abstract void didDismissMoreApps(View moreAppsView);

	public abstract void didCloseMoreApps(View moreAppsView);

	public abstract void didClickMoreApps(View moreAppsView);
}
