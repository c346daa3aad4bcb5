/*
 * Stand-in for the Mobclix SDK's 320x50 banner view (com.mobclix.android.sdk, which can't be had here).
 */
package com.mobclix.android.sdk;

import android.app.Activity;

public class MobclixMMABannerXLAdView extends MobclixAdView {
	public MobclixMMABannerXLAdView(Activity activity) {
		super(activity);
	}
}
