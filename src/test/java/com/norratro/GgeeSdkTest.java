/*
 * Tests GgeeSdk setup from the development config, access tokens that depend on the session
 * cookie, and Purchase queries against StoreServer. StoreLogin.token starts the server and SDK and
 * logs in a new member on each call, so every token begins with a balance of "0". Both query tests
 * set a current activity on the SDK before querying. Every failed query is expected to surface as
 * IllegalArgumentException.
 */
package com.norratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.CookieManager;

import com.norratro.shop.CoinBalanceData;
import com.norratro.shop.ItemPaymentIdData;
import com.norratro.shop.StoreApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class GgeeSdkTest {

	@Test
	public void createInstanceReadsTheDevelopmentConfig() throws Exception {
		GgeeSdk sdk = StoreLogin.start();
		assertEquals("ggee-dev-app", sdk.getApplicationId());
		assertEquals(GgeeSdk.SERVER_ID_SB, sdk.getServerId());
		assertEquals(GgeeSdk.SERVICE_ID_JAPAN, sdk.getServiceId());
	}

	@Test
	public void getAccessTokenNeedsTheSession() throws Exception {
		String token = StoreLogin.token();
		// A freshly logged-in member has no coins yet.
		assertEquals("0", balance(token));

		// Removing every cookie drops the session, so asking for a token again must throw
		// LoginException.
		CookieManager.getInstance().removeAllCookies(null);
		try {
			Network.getAccessToken();
			fail();
		} catch (LoginException e) {
			// not logged in
		}
	}

	@Test
	public void queriesAskTheStore() throws Exception {
		Purchase purchase = new Purchase(StoreLogin.token());
		// The account gets 100 coins, enough for the item, before anything is bought.
		StoreServer.credit(purchase.getAccessToken(), 100);
		GgeeSdk.getInstance().setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
		purchase.setItemCode("potion01");
		assertFalse(purchase.queryIsPurchasedItemCode());

		Context context = RuntimeEnvironment.getApplication();
		String token = purchase.getAccessToken();
		// The payment ID comes from the store before the purchase completes, so it must still read
		// as not purchased.
		String paymentId = ((ItemPaymentIdData) StoreApi.runItemGetPaymentId(context, token, "potion01").getData()).getPaymentId();
		assertFalse(purchase.queryIsPurchasedPaymentId(paymentId));
		StoreApi.runItemPurchaseComplete(context, token, "potion01", paymentId);

		assertTrue(purchase.queryIsPurchasedPaymentId(paymentId));
		// The order data must begin with a yyyy-MM-dd date followed by "T".
		assertTrue(purchase.getOrderData().matches("\\d{4}-\\d\\d-\\d\\dT.*"));
		assertTrue(purchase.queryIsPurchasedItemCode());
		assertTrue(purchase.queryHistoryString(paymentId, 1).contains("<paymentId>" + paymentId + "</paymentId>"));
		// 100 coins credited minus the item's price leaves "70", so potion01 cost 30 coins.
		assertEquals("70", balance(token));
	}

	@Test
	public void queryErrorsThrowIllegalArgumentException() throws Exception {
		String token = StoreLogin.token();
		GgeeSdk.getInstance().setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
		// An unknown token, a null history ID and an empty payment ID with a valid token each must
		// throw.
		Purchase unknownToken = new Purchase("not-a-token");
		unknownToken.setItemCode("potion01");
		assertThrows(() -> unknownToken.queryIsPurchasedPaymentId("P1"));
		assertThrows(() -> unknownToken.queryHistoryString(null, 1));
		assertThrows(() -> new Purchase(token).queryIsPurchasedPaymentId(""));

		// With no active network, even a valid token and payment ID must throw.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		assertThrows(() -> new Purchase(token).queryIsPurchasedPaymentId("P1"));
	}

	/**
	 * Only IllegalArgumentException is caught. The AssertionError from fail() passes through, so a
	 * query that returns normally fails the test.
	 */
	private static void assertThrows(Runnable query) {
		try {
			query.run();
			fail();
		} catch (IllegalArgumentException e) {
			// as PurchaseController maps every failed query
		}
	}

	/**
	 * The balance is read as the string the store returns, which is why the tests compare against
	 * "0" and "70".
	 */
	static String balance(String token) {
		return ((CoinBalanceData) StoreApi.runUserGetCoinBalance(RuntimeEnvironment.getApplication(), token).getData()).getCoinBalance();
	}
}
