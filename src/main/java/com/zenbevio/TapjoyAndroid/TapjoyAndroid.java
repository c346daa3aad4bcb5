/*
 * Wraps the Tapjoy SDK in static calls. InitTapjoy must run first: it creates the single shared
 * instance, stores the activity and keys, and on the UI thread connects and registers the instance
 * for earned points. Every later call returns early until that instance exists, then posts its SDK
 * call to the stored activity's UI thread. SDK callbacks land on the instance and record results
 * in static fields, which callers poll: a Did… method reports a flag, and the matching getter
 * clears it.
 */
package com.zenbevio.TapjoyAndroid;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.tapjoy.TapjoyAwardPointsNotifier;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyDisplayAdNotifier;
import com.tapjoy.TapjoyDisplayAdSize;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyFeaturedAppNotifier;
import com.tapjoy.TapjoyFeaturedAppObject;
import com.tapjoy.TapjoyNotifier;

public class TapjoyAndroid implements TapjoyFeaturedAppNotifier, TapjoyDisplayAdNotifier, TapjoyAwardPointsNotifier,
		TapjoyEarnedPointsNotifier, TapjoyNotifier {
	/**
	 * The award-points result fields are set by the award-points callbacks. AwardPointAmount
	 * clears the success flag and AwardPointsError clears the error flag.
	 */
	private static boolean didRecieveAwardPoints = false;
	private static boolean didRecieveAwardPointsError = false;
	private static String awardPointsErrorMessage = "";
	private static String awardPointsCurrencyName = "";
	private static int awardPointsCount = 0;
	/**
	 * This is true from getTapPoints until earnedTapPoints runs or DidRecieveTapPoints is called.
	 */
	private static boolean isCheckingForTapPoint = false;
	private static boolean didRecieveTapPoints = false;
	/**
	 * The count adds up across earnedTapPoints calls until TapPointAwardAmount returns it and
	 * resets it. For example, amounts of 5 and then 3 return 8 once, then 0.
	 */
	private static int tapPointsCount = 0;
	/**
	 * isActive is set only inside the posted runnable, so IsActive can still be false right after
	 * InitTapjoy returns.
	 */
	public static boolean isActive = false;
	public static String appKey = null;
	public static String appSecret = null;
	/**
	 * The posted tasks read lastCurrency and lastCurrencySelector when they run. A call made
	 * before an earlier task runs changes the value that task uses.
	 */
	public static String lastCurrency = null;
	public static boolean lastCurrencySelector = false;
	private static boolean mDebugEnabled = true;

	public static void EnableDebug(boolean enable) {
		mDebugEnabled = enable;
	}

	public static void DebugLog(String log) {
		if (!mDebugEnabled)
			return;

		Log.i("TapjoyAndroid", log);
	}

	public static boolean DidRecieveAwardPointsError() {
		return didRecieveAwardPointsError;
	}

	public static String AwardPointsError() {
		didRecieveAwardPointsError = false;
		return awardPointsErrorMessage;
	}

	public static boolean DidRecieveAwardPoints() {
		return didRecieveAwardPoints;
	}

	public static String AwardPointCurrencyName() {
		return awardPointsCurrencyName;
	}

	public static int AwardPointAmount() {
		didRecieveAwardPoints = false;
		return awardPointsCount;
	}

	public static boolean IsCheckingForTapPoint() {
		return isCheckingForTapPoint;
	}

	public static boolean DidRecieveTapPoints() {
		// Polling this ends the checking state even when no points have arrived.
		isCheckingForTapPoint = false;
		return didRecieveTapPoints;
	}

	public static int TapPointAwardAmount() {
		didRecieveTapPoints = false;
		int ret = tapPointsCount;
		tapPointsCount = 0;
		return ret;
	}

	private static TapjoyAndroid sInstance = null;
	private static Activity activity = null;

	/**
	 * A null activity stops setup before the instance is created, so without an earlier setup
	 * IsActive stays false and the other calls do nothing.
	 */
	public static void InitTapjoy(Activity currentActivity, String appID, String secretKey) {
		if (currentActivity == null)
			return;
		// A repeated call keeps the existing instance, replaces the activity and keys, and
		// connects again.
		if (sInstance == null) {
			sInstance = new TapjoyAndroid();
		}
		activity = currentActivity;

		appKey = appID;
		appSecret = secretKey;

		DebugLog("InitTapjoy: ");

		activity.runOnUiThread(new Runnable() {
			public void run() {
				// currentActivity is captured directly, so the connect uses this call's activity
				// even if the static field changes before the task runs.
				TapjoyConnect.requestTapjoyConnect(currentActivity, appKey, appSecret);
				TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(sInstance);
				isActive = true;
			}
		});
	}

	public static boolean IsActive() {
		if (sInstance == null)
			return false;
		return isActive;
	}

	public static void showOffersWithCurrencyID(String currencyID, boolean curencySelector) {
		if (sInstance == null)
			return;

		DebugLog("showOffersWithCurrencyID");
		lastCurrency = currencyID;
		lastCurrencySelector = curencySelector;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				TapjoyConnect.getTapjoyConnectInstance().showOffersWithCurrencyID(lastCurrency, lastCurrencySelector);
			}
		});
	}

	public static void getFeaturedAppWithCurrencyID(String currencyID) {
		if (sInstance == null)
			return;

		DebugLog("getFeaturedAppWithCurrencyID");
		lastCurrency = currencyID;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				TapjoyConnect.getTapjoyConnectInstance().getFeaturedAppWithCurrencyID(lastCurrency, sInstance);
			}
		});
	}

	public static void open640X100BannerAdWithCurrency(String currencyID) {
		if (sInstance == null)
			return;

		DebugLog("open640X100BannerAdWithCurrency");
		lastCurrency = currencyID;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// The banner size is set before the ad request on the same UI-thread task, so the
				// request uses that size.
				TapjoyConnect.getTapjoyConnectInstance().setBannerAdSize(TapjoyDisplayAdSize.TJC_AD_BANNERSIZE_640X100);
				TapjoyConnect.getTapjoyConnectInstance().getDisplayAdWithCurrencyID(lastCurrency, sInstance);
			}
		});

	}

	public static void open320X50BannerAdWithCurrency(String currencyID) {
		if (sInstance == null)
			return;

		DebugLog("open320X50BannerAdWithCurrency");
		lastCurrency = currencyID;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				TapjoyConnect.getTapjoyConnectInstance().setBannerAdSize(TapjoyDisplayAdSize.TJC_AD_BANNERSIZE_320X50);
				TapjoyConnect.getTapjoyConnectInstance().getDisplayAdWithCurrencyID(lastCurrency, sInstance);
			}
		});
	}

	public static void open768X90BannerAdWithCurrency(String currencyID) {
		if (sInstance == null)
			return;

		DebugLog("open768X90BannerAdWithCurrency");
		lastCurrency = currencyID;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				TapjoyConnect.getTapjoyConnectInstance().setBannerAdSize(TapjoyDisplayAdSize.TJC_AD_BANNERSIZE_768X90);
				TapjoyConnect.getTapjoyConnectInstance().getDisplayAdWithCurrencyID(lastCurrency, sInstance);
			}
		});
	}

	public static void showOffers(String publisherID) {
		if (sInstance == null)
			return;

		DebugLog("showOffers");
		activity.runOnUiThread(new Runnable() {
			public void run() {
				TapjoyConnect.getTapjoyConnectInstance().showOffers();
			}
		});
	}

	public static void getTapPoints() {
		if (sInstance == null)
			return;

		DebugLog("getTapPoints");
		isCheckingForTapPoint = true;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// The instance is passed as the notifier. getUpdatePoints and
				// getUpdatePointsFailed only log, so polled tap points come from earnedTapPoints.
				TapjoyConnect.getTapjoyConnectInstance().getTapPoints(sInstance);
			}
		});
	}

	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		DebugLog("getUpdatePoints: " + currencyName);
	}

	@Override
	public void getUpdatePointsFailed(String error) {
		DebugLog("getUpdatePointsFailed: " + error);
	}

	@Override
	public void getFeaturedAppResponse(TapjoyFeaturedAppObject featuredApObject) {
		DebugLog("getFeaturedAppResponse");
		if (sInstance == null)
			return;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				TapjoyConnect.getTapjoyConnectInstance().showFeaturedAppFullScreenAd();
			}
		});
	}

	@Override
	public void getFeaturedAppResponseFailed(String error) {
		DebugLog("getFeaturedAppResponseFailed: " + error);
	}

	@Override
	public void getDisplayAdResponse(View view) {
		DebugLog("getDisplayAdResponse");

	}

	@Override
	public void getDisplayAdResponseFailed(String error) {
		DebugLog("getDisplayAdResponseFailed: " + error);
	}

	@Override
	public void getAwardPointsResponse(String currencyName, int pointTotal) {
		didRecieveAwardPoints = true;
		awardPointsCount = pointTotal;
		awardPointsCurrencyName = currencyName;
		DebugLog("getAwardPointsResponse: " + currencyName);
	}

	@Override
	public void getAwardPointsResponseFailed(String error) {
		didRecieveAwardPointsError = true;
		awardPointsErrorMessage = error;
		DebugLog("getAwardPointsResponseFailed: " + error);
	}

	@Override
	public void earnedTapPoints(int amount) {
		isCheckingForTapPoint = false;
		didRecieveTapPoints = true;
		// amount is added to the total rather than replacing it, so earlier unread awards are
		// kept.
		tapPointsCount += amount;
		DebugLog("earnedTapPoints");
	}
}
