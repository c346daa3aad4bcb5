/*
 * Drives the purchase screens end to end through PurchaseFlow. Each test starts a purchase from
 * the host activity, waits for and opens each screen the one before started, clicks through it,
 * and hands each finished screen's result back with back, innermost screen first, so that the
 * host's forwarding reaches the listener. It then checks the code and item code the listener got.
 * Coins and purchases live in StoreServer and are read back through StoreApi, while device
 * conditions such as a missing network or a subscriber id are set on Robolectric shadows before
 * the screen that reads them opens.
 */
package com.norratro.purchase;

import static com.norratro.purchase.PurchaseFlow.await;
import static com.norratro.purchase.PurchaseFlow.click;
import static com.norratro.purchase.PurchaseFlow.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.market.billing.service.StoreBillingService;
import com.norratro.GgeeActivityTest.PostingWebView;
import com.norratro.Purchase;
import com.norratro.R;
import com.norratro.config.ServerUrls;
import com.norratro.shop.CoinBalanceData;
import com.norratro.shop.StoreApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.net.HttpURLConnection;
import java.net.URL;

import standin.PurchasePageServer;
import standin.StoreServer;

/**
 * The PostingWebView shadow records the URL and form a web view posts, so the purchase-page test
 * can read them back and replay the post itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebView.class)
public class PurchaseScreensTest {

	/**
	 * The cast throws if the id is not a TextView, and the call fails if the view is absent, so
	 * callers only use it on a view the screen has already shown.
	 */
	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Asks the store for the balance over StoreApi rather than reading a screen, so it still works
	 * after every screen has closed; the balance comes back as a string.
	 */
	private static String balance(String token) {
		return ((CoinBalanceData) StoreApi.runUserGetCoinBalance(RuntimeEnvironment.getApplication(), token).getData())
				.getCoinBalance();
	}

	/** What the web view does with the form the purchase screen posted: posts it and reads the page. */
	private static void post(String url, String form) throws Exception {
		// setDoOutput makes HttpURLConnection send a POST with the form as its body; reading the
		// input stream completes the request and throws for an error status, which fails the test;
		// the page body is discarded.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(form.getBytes("UTF-8"));
		connection.getInputStream().readAllBytes();
	}

	/** No item code opens the store's list; an item of it is bought; the listener gets 0. */
	@Test
	public void startFromTheListAndGetTheResult() throws Exception {
		PurchaseFlow flow = new PurchaseFlow();
		// 100 coins are credited up front, so the purchase completes on the item screen without
		// opening the coin screen.
		StoreServer.credit(flow.token, 100);
		flow.start(flow.purchase(null));
		// With no item code the host starts the list screen, so the list is the first screen and
		// the host is its parent.
		ItemListActivity list = flow.next(flow.host, ItemListActivity.class);
		await(() -> list.findViewById(R.id.ggee_list_view) != null);
		ListView items = list.findViewById(R.id.ggee_list_view);
		assertEquals(3, items.getAdapter().getCount());
		// Position 1 is the second of the store's three items; the listener later reporting
		// potion01 shows which item that is.
		items.performItemClick(null, 1, 1);
		ItemInfoActivity info = flow.next(list, ItemInfoActivity.class);
		click(info, R.id.ggee_button_buy);
		click(info, R.id.ggee_button_succeeded);
		// The order matters: info's result goes to the list first, the list then finishes, and
		// back(list) passes the list's result to the host, whose onActivityResult forwards it to
		// GgeeSdk and on to the listener.
		flow.back(info);
		flow.back(list);
		assertEquals(0, flow.result());
		assertEquals("potion01", flow.lastResult);
	}

	/** A host app without the purchase screens: the failed launch ends the start with -1, no wait. */
	@Test
	public void failedLaunchEndsTheStart() throws Exception {
		PurchaseFlow flow = new PurchaseFlow();
		// With the list activity removed and activity checking on, starting it throws instead of
		// resolving, so the SDK reports -1 straight away and no screen has to be opened or closed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.removeActivity(new ComponentName(flow.host, ItemListActivity.class));
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		flow.start(flow.purchase(null));
		assertEquals(-1, flow.result());
	}

	/** Purchase.setItemList shows the host's own list; Cancel gives -9. */
	@Test
	public void localItemListAndCancel() throws Exception {
		PurchaseFlow flow = new PurchaseFlow();
		Purchase purchase = flow.purchase(null);
		// The host's JSON list has one item, so the screen shows 1 row instead of the store's 3.
		purchase.setItemList("{\"items\":[{\"itemCode\":\"sword01\",\"name\":\"Fire Sword\",\"price\":100}]}");
		flow.start(purchase);
		ItemListActivity list = flow.next(flow.host, ItemListActivity.class);
		// The views are still readable after Cancel, so the row count and the balance, 0 because
		// nothing was credited, are checked afterwards.
		click(list, R.id.ggee_cancel_button);
		assertEquals(1, ((ListView) list.findViewById(R.id.ggee_list_view)).getAdapter().getCount());
		assertEquals("Balance: 0 coins", text(list, R.id.ggee_balance));
		flow.back(list);
		assertEquals(-9, flow.result());
	}

	/** The coins cover the item; a new purchase's support mail then quotes no payment id of it. */
	@Test
	public void buyWithCoins() throws Exception {
		PurchaseFlow flow = new PurchaseFlow();
		// 500 coins cover sword01: the screen shows 400 afterwards, so the item costs 500 - 400 =
		// 100.
		StoreServer.credit(flow.token, 500);
		flow.start(flow.purchase("sword01"));
		ItemInfoActivity info = flow.next(flow.host, ItemInfoActivity.class);
		click(info, R.id.ggee_button_buy);
		click(info, R.id.ggee_button_succeeded);
		assertEquals("Balance: 400 coins", text(info, R.id.ggee_balance));
		flow.back(info);
		assertEquals(0, flow.result());
		assertEquals("sword01", flow.lastResult);

		// With no active network the new list screen shows error dialog 1001; its contact button
		// starts a mail whose text has an empty Payment ID line, so the earlier purchase's id is
		// not carried over.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		flow.start(flow.purchase(null));
		ItemListActivity list = flow.next(flow.host, ItemListActivity.class);
		dialog(list, 1001).findViewById(R.id.ggee_contact_button).performClick();
		String mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(mail, mail.contains("Payment ID: \n"));
	}

	/**
	 * Web: the card option and 500 coins, paid on the purchase page (a subscriber id too short
	 * to give a network posts zeros); then the item's limit of one refuses a second purchase.
	 */
	@Test
	public void notEnoughCoinsBuysCoinsOnThePurchasePage() throws Exception {
		// No coins are credited, so Buy on pack01 opens the coin screen instead of completing.
		PurchaseFlow flow = new PurchaseFlow();
		flow.start(flow.purchase("pack01"));
		ItemInfoActivity info = flow.next(flow.host, ItemInfoActivity.class);
		click(info, R.id.ggee_button_buy);
		ChargeCoinActivity charge = flow.next(info, ChargeCoinActivity.class);
		click(charge, R.id.ggee_button_purchase_options);
		// Opening the options dialog leaves the button on its default label; clickOnItem(1) then
		// picks the second option, the card option in this flow.
		assertEquals("Google Play", ((Button) charge.findViewById(R.id.ggee_button_purchase_options)).getText());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		click(charge, R.id.ggee_button_coin_quantity);
		// The second entry of the quantity list is 500 coins, as the button then shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("500 coins", ((Button) charge.findViewById(R.id.ggee_button_coin_quantity)).getText());
		// An empty subscriber id is too short to give a network, so the posted form carries
		// hni=000000.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setSubscriberId("");
		click(charge, R.id.ggee_button_buy);
		WebPurchaseActivity web = flow.next(charge, WebPurchaseActivity.class);

		// The page: the user pays 500 coins by card, and the page reports "1".
		PurchasePageServer.payNext();
		assertEquals(ServerUrls.getInstance().getStoreUrl() + "game/1.0.0/view/coin/purchaseTop.html", PostingWebView.postedUrl);
		assertTrue(PostingWebView.postedData.contains("&hni=000000&"));
		post(PostingWebView.postedUrl, PostingWebView.postedData);
		((WebPurchaseJsObj) shadowOf(web.webView).getJavascriptInterface("vividruntime")).result("1");
		await(web::isFinishing);
		// Results go back innermost first: web to charge, then charge to info, and only then is
		// the item bought.
		flow.back(web);
		flow.back(charge);
		click(info, R.id.ggee_button_succeeded);
		// 500 coins bought and 200 left means pack01 costs 500 - 200 = 300.
		assertEquals("Balance: 200 coins", text(info, R.id.ggee_balance));
		flow.back(info);
		assertEquals(0, flow.result());

		// A second purchase of the same item hits its limit of one: dialog 1004, code -32768, and
		// the balance stays 200.
		flow.start(flow.purchase("pack01"));
		ItemInfoActivity again = flow.next(flow.host, ItemInfoActivity.class);
		click(again, R.id.ggee_button_buy);
		dialog(again, 1004).findViewById(R.id.ggee_ok_button).performClick();
		flow.back(again);
		assertEquals(-32768, flow.result());
		assertEquals("200", balance(flow.token));
	}

	/** The coin button shows the first quantity of the option picked, the one that Buy buys. */
	@Test
	public void coinQuantityFollowsThePickedOption() throws Exception {
		PurchaseFlow flow = new PurchaseFlow();
		flow.start(flow.purchase("pack01"));
		ItemInfoActivity info = flow.next(flow.host, ItemInfoActivity.class);
		click(info, R.id.ggee_button_buy);
		ChargeCoinActivity charge = flow.next(info, ChargeCoinActivity.class);
		click(charge, R.id.ggee_button_purchase_options);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Picking the second option sets the quantity button to that option's first quantity, and
		// coinId holds 201, the value Buy uses.
		assertEquals("200 coins", ((Button) charge.findViewById(R.id.ggee_button_coin_quantity)).getText());
		assertEquals(201, charge.coinId);
	}

	/** Google billing: the stand-in's unpaid checkout ends in the error dialog, no coins. */
	@Test
	public void notEnoughCoinsGoogleBillingUnpaid() throws Exception {
		PurchaseFlow flow = new PurchaseFlow();
		flow.start(flow.purchase("pack01"));
		ItemInfoActivity info = flow.next(flow.host, ItemInfoActivity.class);
		click(info, R.id.ggee_button_buy);
		ChargeCoinActivity charge = flow.next(info, ChargeCoinActivity.class);
		// unpaidAnswer is static, so it is put back in finally to keep later tests on the canceled
		// answer even if this one fails.
		StoreBillingService.unpaidAnswer = StoreBillingService.RESULT_ERROR;
		try {
			click(charge, R.id.ggee_button_buy);
			InAppBillingActivity billing = flow.next(charge, InAppBillingActivity.class);
			// The billing screen finishes by itself after the checkout; back then hands its result
			// to the coin screen, which shows dialog 1205.
			await(billing::isFinishing);
			flow.back(billing);
		} finally {
			StoreBillingService.unpaidAnswer = StoreBillingService.RESULT_USER_CANCELED;
		}
		Dialog error = dialog(charge, 1205);
		assertEquals("Error code: 7fc00006", ((TextView) error.findViewById(R.id.ggee_error_code)).getText().toString());
		// The balance over StoreApi stays 0: nothing was granted.
		assertEquals("0", balance(flow.token));
	}

	/**
	 * Opens the terms page from screen, checks that its URL carries service 1 and ends with the
	 * expected hni, then calls the page's close(), which finishes the terms screen, and hands its
	 * result back so screen stays usable.
	 */
	private static void termsOpenAndClose(PurchaseFlow flow, android.app.Activity screen, String hni) throws Exception {
		click(screen, R.id.ggee_terms);
		TermsActivity terms = flow.next(screen, TermsActivity.class);
		WebView page = terms.findViewById(R.id.ggee_web_view);
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("coin/redirectToTos.html?serviceId=1&lang="));
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("&hni=" + hni));
		((TermsJsObj) shadowOf(page).getJavascriptInterface("vividruntime")).close();
		flow.back(terms);
	}

	/**
	 * The terms link of the list, the item and the coin screen; the page's close() returns. The
	 * page gets the network (hni) of the subscriber id, or zeros for an id too short to have one.
	 */
	@Test
	public void termsLinkOfEachScreen() throws Exception {
		PurchaseFlow flow = new PurchaseFlow();
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE));
		// The subscriber id is set before each screen opens, since each screen's terms URL carries
		// the value it sees: the four-digit "4401" gives 000000, while the 15-digit id gives its
		// first six digits, 440101.
		phone.setSubscriberId("4401");
		flow.start(flow.purchase(null));
		ItemListActivity list = flow.next(flow.host, ItemListActivity.class);
		termsOpenAndClose(flow, list, "000000");
		phone.setSubscriberId("440101234567890");
		((ListView) list.findViewById(R.id.ggee_list_view)).performItemClick(null, 2, 2);
		ItemInfoActivity info = flow.next(list, ItemInfoActivity.class);
		termsOpenAndClose(flow, info, "440101");
		click(info, R.id.ggee_button_buy);
		ChargeCoinActivity charge = flow.next(info, ChargeCoinActivity.class);
		termsOpenAndClose(flow, charge, "440101");
		// Returning from the terms page does not close the coin screen.
		assertTrue(!charge.isFinishing());
	}

	/** With no network the error dialog shows its code and mails support; the listener gets -6. */
	@Test
	public void networkErrorDialogAndMinus6() throws Exception {
		PurchaseFlow flow = new PurchaseFlow();
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		flow.start(flow.purchase(null));
		ItemListActivity list = flow.next(flow.host, ItemListActivity.class);
		// Error dialog 1001 appears without any click because the list screen cannot reach the
		// store.
		Dialog error = dialog(list, 1001);
		assertEquals("Error code: 7ff00001", ((TextView) error.findViewById(R.id.ggee_error_code)).getText().toString());
		error.findViewById(R.id.ggee_contact_button).performClick();
		// The contact button's mail is started on the application, so it is read from the
		// application's shadow; its text ends with the same error code the dialog shows.
		Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("Error code: 7ff00001"));
		error.findViewById(R.id.ggee_ok_button).performClick();
		flow.back(list);
		assertEquals(-6, flow.result());
	}

	/** Store refusals: an unknown access token gives -7, an unknown item -32768. */
	@Test
	public void storeRefusalsGiveMinus7AndOther() throws Exception {
		PurchaseFlow flow = new PurchaseFlow();
		// flow.purchase always uses the flow's own token, so a purchase with an unknown token is
		// built by hand, with the same icon dir and listener.
		Purchase stranger = new Purchase("not-a-token");
		stranger.setIconDir("/sdcard/ggee/icons/");
		stranger.setItemCode("sword01");
		stranger.setResultListener(flow);
		flow.start(stranger);
		ItemInfoActivity info = flow.next(flow.host, ItemInfoActivity.class);
		dialog(info, 1000).findViewById(R.id.ggee_ok_button).performClick();
		flow.back(info);
		assertEquals(-7, flow.result());

		// start resets the stored code, so the next result checked belongs to this second
		// purchase, not the first.
		flow.start(flow.purchase("nosuch01"));
		info = flow.next(flow.host, ItemInfoActivity.class);
		dialog(info, 1205).findViewById(R.id.ggee_ok_button).performClick();
		flow.back(info);
		assertEquals(-32768, flow.result());
	}
}
