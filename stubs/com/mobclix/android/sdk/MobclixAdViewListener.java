/*
 * Stand-in for the Mobclix SDK's ad listener (com.mobclix.android.sdk, which can't be had here).
 */
package com.mobclix.android.sdk;

public interface MobclixAdViewListener {
	String keywords();

	String query();

	void onFailedLoad(MobclixAdView adView, int errorCode);

	void onSuccessfulLoad(MobclixAdView adView);

	boolean onOpenAllocationLoad(MobclixAdView adView, int openAllocationCode);

	void onAdClick(MobclixAdView adView);

	void onCustomAdTouchThrough(MobclixAdView adView, String string);
}
