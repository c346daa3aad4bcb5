/*
 * Stand-in for the Tapjoy SDK's connection (com.tapjoy, which can't be had here). It shows no ads and
 * no offer wall (each is only logged). A featured app is answered with an empty app, a banner with an
 * empty view of the chosen size, and the points total is 0, since no offer can be completed here.
 */
package com.tapjoy;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class TapjoyConnect {
	private static final String TAG = "TapjoyConnect";
	private static TapjoyConnect instance;

	private final Context context;
	private String bannerSize = TapjoyDisplayAdSize.TJC_AD_BANNERSIZE_320X50;

	private TapjoyConnect(Context context) {
		this.context = context;
	}

	public static void requestTapjoyConnect(Context context, String appID, String secretKey) {
		Log.i(TAG, "connect " + appID);
		instance = new TapjoyConnect(context);
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
		// nothing is ever earned here, so the notifier is never called
	}

	public void showOffers() {
		Log.i(TAG, "offer wall (empty)");
	}

	public void showOffersWithCurrencyID(String currencyID, boolean enableCurrencySelector) {
		Log.i(TAG, "offer wall for " + currencyID + " (empty)");
	}

	public void getFeaturedAppWithCurrencyID(String currencyID, TapjoyFeaturedAppNotifier notifier) {
		notifier.getFeaturedAppResponse(new TapjoyFeaturedAppObject());
	}

	public void showFeaturedAppFullScreenAd() {
		Log.i(TAG, "featured app full-screen ad (empty)");
	}

	public void setBannerAdSize(String size) {
		bannerSize = size;
	}

	public void getDisplayAdWithCurrencyID(String currencyID, TapjoyDisplayAdNotifier notifier) {
		String[] size = bannerSize.split("x");
		View banner = new View(context);
		banner.setLayoutParams(new ViewGroup.LayoutParams(Integer.parseInt(size[0]), Integer.parseInt(size[1])));
		Log.i(TAG, "banner " + bannerSize + " for " + currencyID + " (empty)");
		notifier.getDisplayAdResponse(banner);
	}

	public void getTapPoints(TapjoyNotifier notifier) {
		notifier.getUpdatePoints("points", 0);
	}
}
