/*
 * Tests InAppBillingService by talking to it the way the billing screen does: Messages go to the
 * Messenger it returns from onBind, and its replies arrive at a registered Handler on the main
 * looper, which stores copies in a list. Each test buys coins for potion01 through
 * StoreBillingService's checkout, with the signing key and the paid or unpaid answer set
 * beforehand, and then checks the reply codes and the store balance. await idles the main looper
 * so queued replies are delivered, and takes out the first reply with the wanted code.
 */
package com.norratro.purchase.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.market.billing.service.StoreApp;
import com.market.billing.service.StoreBillingService;
import com.norratro.StoreLogin;
import com.norratro.shop.CoinBalanceData;
import com.norratro.shop.ItemPaymentIdData;
import com.norratro.shop.StoreApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** The billing screen's side of the Messenger protocol, against the billing stand-in and the store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InAppBillingServiceTest {
	private final List<Message> replies = new ArrayList<Message>();
	private ServiceController<InAppBillingService> service;
	private Messenger messenger;
	private String token;
	private String paymentId;

	@Before
	public void setUp() throws Exception {
		StoreApp.install();
		token = StoreLogin.token();
		// A payment id from the store is needed first; it goes into both the payload and the
		// request of each purchase.
		paymentId = ((ItemPaymentIdData) StoreApi.runItemGetPaymentId(RuntimeEnvironment.getApplication(), token, "potion01")
				.getData()).getPaymentId();
		service = Robolectric.buildService(InAppBillingService.class).create();
		messenger = new Messenger(service.get().onBind(new Intent()));
		// Code 4097 registers the reply Messenger; it is sent before any request, so replies to
		// later messages have somewhere to go.
		Message register = Message.obtain(null, 4097);
		register.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The looper recycles a Message after handleMessage returns, so a copy is stored
				// instead.
				replies.add(Message.obtain(msg));
			}
		});
		messenger.send(register);
	}

	@After
	public void tearDown() {
		service.destroy();
		// Security keeps its key statically; resetting it keeps one test's key out of the next.
		Security.setPublicKey("");
	}

	/**
	 * Tries 200 times with 25 ms sleeps, about five seconds, idling the main looper each time so
	 * posted replies reach the handler. The match is removed so a later await for the same code
	 * needs a new reply, and returning right after the remove keeps the loop from iterating the
	 * changed list.
	 */
	private Message await(int what) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Message msg : replies) {
				if (msg.what == what) {
					replies.remove(msg);
					return msg;
				}
			}
			Thread.sleep(25);
		}
		fail("no reply " + what + " in " + replies);
		return null;
	}

	/** Checks billing, requests 100 coins for the potion and goes through the store's checkout. */
	private void buy() throws Exception {
		messenger.send(Message.obtain(null, 8193));
		// The purchase request is sent only after the first request's reply carries RESPONSE_CODE
		// 0.
		assertEquals(0, await(8193).getData().getInt("RESPONSE_CODE"));
		Message request = Message.obtain(null, 8194);
		Bundle data = new Bundle();
		data.putString("itemId", "gcoin_100");
		// The payload joins the token, the item code, 8 and the payment id with commas; the same
		// string goes into the orders signed in sendPurchaseState.
		data.putString("developerPayload", token + ",potion01,8," + paymentId);
		data.putString("paymentId", paymentId);
		request.setData(data);
		messenger.send(request);
		Message reply = await(8194);
		((PendingIntent) reply.getData().getParcelable("PURCHASE_INTENT")).send();
	}

	private static KeyPair keys() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		return generator.generateKeyPair();
	}

	private static String publicKey(KeyPair keys) {
		return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
	}

	private String balance() {
		return ((CoinBalanceData) StoreApi.runUserGetCoinBalance(RuntimeEnvironment.getApplication(), token).getData()).getCoinBalance();
	}

	@Test
	public void unpaidCheckoutGrantsNothing() throws Exception {
		buy();
		// With no paid answer set, StoreBillingService gives its default user-canceled answer,
		// which comes back as arg1.
		assertEquals(ResponseCode.RESULT_USER_CANCELED.ordinal(), await(8200).arg1);
		assertEquals("0", balance());
	}

	@Test
	public void paidOrderIsCreditedByTheStoreThenConfirmed() throws Exception {
		KeyPair keys = keys();
		// The service checks signatures against this public key, and the purchase is signed with
		// its private half, so they match.
		GoogleOrderProcessor.processOrder(publicKey(keys));
		StoreBillingService.payNextPurchase(keys.getPrivate());
		buy();
		Message success = await(8196);
		assertEquals("potion01", success.getData().getString("itemCode"));
		// 100 coins bought and 70 left means potion01 costs 100 - 70 = 30; the service's reply and
		// the store agree on that balance.
		assertEquals("70", success.getData().getString("coinBalance"));
		assertEquals("70", balance());
	}

	@Test
	public void signatureFailsWithAnotherKeyOrNone() throws Exception {
		// Two keys() calls make two different pairs, so the signature cannot verify; after that,
		// with no key set, it fails too, and no coins are granted either time.
		GoogleOrderProcessor.processOrder(publicKey(keys()));
		StoreBillingService.payNextPurchase(keys().getPrivate());
		buy();
		assertEquals(PurchaseResult.SIGNATURE_VERIFY_ERROR.ordinal(), await(8208).arg1);

		Security.setPublicKey("");
		StoreBillingService.payNextPurchase(keys().getPrivate());
		buy();
		assertEquals(PurchaseResult.SIGNATURE_VERIFY_ERROR.ordinal(), await(8208).arg1);
		assertEquals("0", balance());
	}

	/** Sends the purchase state the store would send for an order of 100 coins, signed with keys. */
	private void sendPurchaseState(KeyPair keys, long nonce, String orderId) throws Exception {
		JSONObject order = new JSONObject().put("notificationId", "n-" + orderId).put("orderId", orderId)
				.put("packageName", RuntimeEnvironment.getApplication().getPackageName()).put("productId", "gcoin_100")
				.put("purchaseTime", 1L).put("purchaseState", 0).put("developerPayload", token + ",potion01,8," + paymentId);
		// The signature covers the UTF-8 bytes of exactly the string broadcast as
		// inapp_signed_data, so verification against the matching public key succeeds.
		String signedData = new JSONObject().put("nonce", nonce).put("orders", new JSONArray().put(order)).toString();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(signedData.getBytes("UTF-8"));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
				.putExtra("inapp_signed_data", signedData)
				.putExtra("inapp_signature", Base64.getEncoder().encodeToString(signer.sign())));
	}

	@Test
	public void unknownNonceAndRefusedOrdersGrantNothing() throws Exception {
		KeyPair keys = keys();
		GoogleOrderProcessor.processOrder(publicKey(keys));
		buy();
		// The unpaid checkout's reply is taken out first, so it cannot be mistaken for a later
		// one.
		await(8200);
		// 42 is not a nonce the service generated, so the order is refused before any coins are
		// granted.
		sendPurchaseState(keys, 42L, "order-a");
		assertEquals(PurchaseResult.NONCE_VERIFY_ERROR.ordinal(), await(8208).arg1);

		// A nonce from Security.generateNonce is accepted, and the order credits 70.
		sendPurchaseState(keys, Security.generateNonce(), "order-a");
		assertEquals("70", await(8196).getData().getString("coinBalance"));
		// Sending the same orderId again is refused by the store, the reply carries
		// ORDER_ALREADY_USED, and the balance stays at 70.
		sendPurchaseState(keys, Security.generateNonce(), "order-a");
		Message refused = await(16385);
		assertEquals("ORDER_ALREADY_USED", refused.getData().getString("ggeeWebApiJsonError"));
		assertEquals("70", balance());
	}
}
