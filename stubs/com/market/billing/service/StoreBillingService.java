/*
 * Stand-in for the store app's in-app billing service (Market billing, API version 1), which
 * no longer exists. It answers the bind action com.android.vending.billing.MarketBillingService.BIND
 * with a MarketBillingServiceStub and handles CHECK_BILLING_SUPPORTED, REQUEST_PURCHASE,
 * GET_PURCHASE_INFORMATION and CONFIRM_NOTIFICATIONS. It is not in the app's manifest: a run
 * registers it as the store app's (com.android.vending) service for that bind action (StoreApp in src/test).
 *
 * A purchase is unpaid: when the client sends the PURCHASE_INTENT (the store's checkout), the
 * answer is the broadcast RESPONSE_CODE with the user-cancel code (or unpaidAnswer). Only a
 * test's own call to payNextPurchase(key) makes the next checkout pay: then RESPONSE_CODE is OK,
 * IN_APP_NOTIFY names the purchase, and GET_PURCHASE_INFORMATION brings PURCHASE_STATE_CHANGED
 * with the signed data, signed (SHA1withRSA) with the test's key.
 * The broadcasts go to the requesting package, as the store sent them.
 */
package com.market.billing.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class StoreBillingService extends Service {
	static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	static final int RESULT_DEVELOPER_ERROR = 5;
	public static final int RESULT_ERROR = 6;

	private static final String CHECKOUT = "com.market.billing.service.StoreBillingService.CHECKOUT";

	/** The checkout's answer when unpaid: RESULT_USER_CANCELED, or RESULT_ERROR. */
	public static int unpaidAnswer = RESULT_USER_CANCELED;

	private static PrivateKey payKey;
	private static long lastRequestId;
	/** Paid purchases not yet confirmed: notification id to {order, key}. */
	private static final Map<String, Object[]> unconfirmed = new HashMap<String, Object[]>();

	/** A test's own call: the next checkout pays, and its signed data is signed with this key. */
	public static synchronized void payNextPurchase(PrivateKey key) {
		payKey = key;
	}

	private final BroadcastReceiver checkout = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			checkout(intent);
		}
	};

	private final MarketBillingServiceStub binder = new MarketBillingServiceStub() {
		@Override
		public Bundle sendBillingRequest(Bundle request) {
			return answer(request);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(checkout, new IntentFilter(CHECKOUT), Context.RECEIVER_NOT_EXPORTED);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(checkout);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	synchronized Bundle answer(Bundle request) {
		String type = request.getString("BILLING_REQUEST");
		String packageName = request.getString("PACKAGE_NAME");
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", RESULT_OK);
		response.putLong("REQUEST_ID", ++lastRequestId);
		if ("REQUEST_PURCHASE".equals(type)) {
			Intent intent = new Intent(CHECKOUT).setPackage(getPackageName())
					.putExtra("request_id", lastRequestId)
					.putExtra("package", packageName)
					.putExtra("item_id", request.getString("ITEM_ID"))
					.putExtra("developer_payload", request.getString("DEVELOPER_PAYLOAD"));
			response.putParcelable("PURCHASE_INTENT", PendingIntent.getBroadcast(this, (int) lastRequestId,
					intent, PendingIntent.FLAG_IMMUTABLE));
		} else if ("GET_PURCHASE_INFORMATION".equals(type)) {
			for (String id : request.getStringArray("NOTIFY_IDS")) {
				Object[] paid = unconfirmed.get(id);
				if (paid != null) {
					sendPurchaseState(packageName, request.getLong("NONCE"), (JSONObject) paid[0], (PrivateKey) paid[1]);
				}
			}
		} else if ("CONFIRM_NOTIFICATIONS".equals(type)) {
			for (String id : request.getStringArray("NOTIFY_IDS")) {
				unconfirmed.remove(id);
			}
		} else if (!"CHECK_BILLING_SUPPORTED".equals(type)) {
			response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
		}
		return response;
	}

	synchronized void checkout(Intent intent) {
		String packageName = intent.getStringExtra("package");
		long requestId = intent.getLongExtra("request_id", -1);
		PrivateKey key = payKey;
		payKey = null;
		if (key == null) {
			respond(packageName, requestId, unpaidAnswer);
			return;
		}
		respond(packageName, requestId, RESULT_OK);
		String id = "notification-" + requestId;
		try {
			JSONObject order = new JSONObject()
					.put("notificationId", id)
					.put("orderId", "order-" + requestId)
					.put("packageName", packageName)
					.put("productId", intent.getStringExtra("item_id"))
					.put("purchaseTime", System.currentTimeMillis())
					.put("purchaseState", 0)
					.put("developerPayload", intent.getStringExtra("developer_payload"));
			unconfirmed.put(id, new Object[] {order, key});
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		sendBroadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY").setPackage(packageName)
				.putExtra("notification_id", id));
	}

	private void respond(String packageName, long requestId, int responseCode) {
		sendBroadcast(new Intent("com.android.vending.billing.RESPONSE_CODE").setPackage(packageName)
				.putExtra("request_id", requestId)
				.putExtra("response_code", responseCode));
	}

	private void sendPurchaseState(String packageName, long nonce, JSONObject order, PrivateKey key) {
		try {
			String signedData = new JSONObject().put("nonce", nonce).put("orders", new JSONArray().put(order)).toString();
			Signature signer = Signature.getInstance("SHA1withRSA");
			signer.initSign(key);
			signer.update(signedData.getBytes("UTF-8"));
			sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").setPackage(packageName)
					.putExtra("inapp_signed_data", signedData)
					.putExtra("inapp_signature", Base64.getEncoder().encodeToString(signer.sign())));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
