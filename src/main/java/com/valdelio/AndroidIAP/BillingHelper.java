package com.valdelio.AndroidIAP;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Base64;

import com.market.billing.service.MarketBillingService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashSet;

/**
 * Talks to the store's billing service (bound by BillingService) and reports each purchase's end
 * to the completed handler: what 0 after a purchase state arrived (see latestPurchase), else the
 * store's response code.
 */
public class BillingHelper {
	/**
	 * mService and mContext are set by BillingService; while either is null every request returns
	 * null.
	 */
	static MarketBillingService mService;
	static Context mContext;
	private static Handler mCompletedHandler;
	/**
	 * -1 means no purchase is pending.
	 */
	private static long mPurchaseRequestId = -1;
	/**
	 * Nonces waiting for their purchase state. Each is removed when used, so a repeated state with
	 * the same nonce is dropped.
	 */
	private static final HashSet<Long> mNonces = new HashSet<Long>();

	/** The purchase from the store's last purchase state, or null. */
	static Purchase latestPurchase;

	static class Purchase {
		final String productId;
		final int purchaseState;
		final boolean verified;

		Purchase(String productId, int purchaseState, boolean verified) {
			this.productId = productId;
			this.purchaseState = purchaseState;
			this.verified = verified;
		}

		/** Purchased (state 0) and signed with the key in C.PUBLIC_64_KEY. */
		boolean isPurchased() {
			return verified && purchaseState == 0;
		}
	}

	static void setCompletedHandler(Handler handler) {
		mCompletedHandler = handler;
	}

	private static void notifyCompleted(int what) {
		if (mCompletedHandler != null) {
			mCompletedHandler.sendEmptyMessage(what);
		}
	}

	private static Bundle sendRequest(String billingRequest, Bundle extras) {
		if (mService == null || mContext == null) {
			AndroidIAP.DebugLog("The store's billing service is not bound");
			return null;
		}
		// The extras are copied, so the caller's Bundle is not changed.
		Bundle request = new Bundle(extras);
		request.putString("BILLING_REQUEST", billingRequest);
		request.putInt("API_VERSION", 1);
		request.putString("PACKAGE_NAME", mContext.getPackageName());
		try {
			return mService.sendBillingRequest(request);
		} catch (RemoteException e) {
			AndroidIAP.DebugLog("Billing request failed: " + e);
			return null;
		}
	}

	private static C.ResponseCode responseCode(Bundle response) {
		// No response reads as -1, which valueOf turns into RESULT_ERROR.
		return C.ResponseCode.valueOf(response == null ? -1 : response.getInt("RESPONSE_CODE", -1));
	}

	static boolean isBillingSupported() {
		return responseCode(sendRequest("CHECK_BILLING_SUPPORTED", Bundle.EMPTY)) == C.ResponseCode.RESULT_OK;
	}

	/** Asks the store for the purchase and opens its checkout. */
	static void requestPurchase(Context activityContext, String itemId) {
		Bundle extras = new Bundle();
		extras.putString("ITEM_ID", itemId);
		Bundle response = sendRequest("REQUEST_PURCHASE", extras);
		C.ResponseCode code = responseCode(response);
		PendingIntent checkout = response == null ? null : (PendingIntent) response.getParcelable("PURCHASE_INTENT");
		if (code != C.ResponseCode.RESULT_OK || checkout == null) {
			// OK without a checkout intent is reported as RESULT_ERROR, since 0 (OK's ordinal)
			// already means a purchase state arrived.
			notifyCompleted(code == C.ResponseCode.RESULT_OK ? C.ResponseCode.RESULT_ERROR.ordinal() : code.ordinal());
			return;
		}
		// The id is kept before checkout opens so the store's response code broadcast can be
		// matched to it.
		mPurchaseRequestId = response.getLong("REQUEST_ID", -1);
		try {
			checkout.send(activityContext, 0, new Intent());
		} catch (PendingIntent.CanceledException e) {
			mPurchaseRequestId = -1;
			notifyCompleted(C.ResponseCode.RESULT_ERROR.ordinal());
		}
	}

	/** The store's answer to a request: for the purchase, anything but OK ends it. */
	static void responseCodeReceived(long requestId, int responseCode) {
		// OK does not end the purchase; the outcome comes with the purchase state.
		if (requestId == mPurchaseRequestId && responseCode != C.ResponseCode.RESULT_OK.ordinal()) {
			mPurchaseRequestId = -1;
			notifyCompleted(responseCode);
		}
	}

	/** A purchase notification: ask for its purchase state, under a new nonce. */
	static void getPurchaseInformation(String notificationId) {
		long nonce = new SecureRandom().nextLong();
		mNonces.add(nonce);
		Bundle extras = new Bundle();
		extras.putLong("NONCE", nonce);
		extras.putStringArray("NOTIFY_IDS", new String[] { notificationId });
		sendRequest("GET_PURCHASE_INFORMATION", extras);
	}

	/**
	 * The purchase state asked for under one of this helper's nonces: it counts only when its
	 * signature verifies against C.PUBLIC_64_KEY. Verified notifications are confirmed to the store.
	 */
	static void purchaseStateChanged(String signedData, String signature) {
		// Starts as not purchased, so a parse failure still reports a completion. A missing nonce
		// throws and ends here too.
		Purchase purchase = new Purchase(null, -1, false);
		try {
			JSONObject json = new JSONObject(signedData);
			if (!mNonces.remove(json.getLong("nonce"))) {
				AndroidIAP.DebugLog("Purchase state not asked for here");
				return;
			}
			boolean verified = verify(signedData, signature);
			JSONArray orders = json.getJSONArray("orders");
			String[] notifyIds = new String[orders.length()];
			for (int i = 0; i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				notifyIds[i] = order.getString("notificationId");
				// With several orders only the last one becomes latestPurchase.
				purchase = new Purchase(order.getString("productId"), order.getInt("purchaseState"), verified);
			}
			// Only verified states are confirmed to the store.
			if (verified) {
				Bundle extras = new Bundle();
				extras.putStringArray("NOTIFY_IDS", notifyIds);
				sendRequest("CONFIRM_NOTIFICATIONS", extras);
			}
		} catch (Exception e) {
			AndroidIAP.DebugLog("Bad purchase state: " + e);
		}
		latestPurchase = purchase;
		notifyCompleted(0);
	}

	/** SHA1withRSA over the signed data, with the Base64 X.509 key in C.PUBLIC_64_KEY; false without a key. */
	static boolean verify(String signedData, String signature) {
		if (C.PUBLIC_64_KEY == null || C.PUBLIC_64_KEY.length() == 0 || signature == null) {
			return false;
		}
		try {
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(C.PUBLIC_64_KEY, Base64.DEFAULT))));
			// The signature covers the signed data's UTF-8 bytes exactly as received.
			verifier.update(signedData.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			AndroidIAP.DebugLog("Signature check failed: " + e);
			return false;
		}
	}

	/** Stops BillingService, which unbinds the store. */
	static void stopService() {
		if (mContext != null) {
			mContext.stopService(new Intent(mContext, BillingService.class));
		}
	}
}
