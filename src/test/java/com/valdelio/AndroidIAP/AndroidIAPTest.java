/*
 * Checks AndroidIAP from the start of BillingService through purchase results that reach Unity or
 * the status poll. setUp resets the static running and supported flags, the latter by reflection.
 * It also clears any leftover status by reading it, empties the public key, makes the store answer
 * unpaid purchases with user-canceled, and installs StoreApp. start() launches IAP from an
 * AppActivity and creates the started service itself. Unpaid purchases end canceled or failed
 * depending on the store's answer; paid ones succeed only when the key set matches the key that
 * signed them.
 */
package com.valdelio.AndroidIAP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.market.billing.service.StoreApp;
import com.market.billing.service.StoreBillingService;
import com.unity3d.player.UnityPlayer;
import com.valdelio.AppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

@RunWith(RobolectricTestRunner.class)
public class AndroidIAPTest {
	private ServiceController<BillingService> service;

	@Before
	public void setUp() throws Exception {
		UnityPlayer.messages.clear();
		AndroidIAP.iapServiceIsRunning = false;
		Field supported = AndroidIAP.class.getDeclaredField("iapServiceSupported");
		supported.setAccessible(true);
		supported.set(null, false);
		// A read returns the pending status and resets it to none, as
		// unpaidPurchaseWithoutDelegateIsPolled shows, so this drops any status left by an earlier
		// test.
		AndroidIAP.CurrentPurchaseStatus();
		// With an empty key no signed purchase can pass, as the last case in
		// paidPurchaseSucceedsOnlyWithTheSigningKey shows.
		C.PUBLIC_64_KEY = "";
		StoreBillingService.unpaidAnswer = StoreBillingService.RESULT_USER_CANCELED;
		StoreApp.install();
	}

	@After
	public void tearDown() {
		if (service != null) {
			// Destroys the service made in start(), if the test made one, so it doesn't outlive
			// the test.
			service.destroy();
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts IAP from the app's Unity activity; the system's part, running the started service, is done here. */
	private void start(String delegate) {
		AndroidIAP.StartIAPWithDelegate(Robolectric.buildActivity(AppActivity.class).setup().get(), delegate);
		idle();
		// The intent StartIAP passed to startService must name BillingService.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(BillingService.class.getName(), started.getComponent().getClassName());
		// Only onCreate runs here; the idle after it runs whatever that posted to the main looper.
		service = Robolectric.buildService(BillingService.class, started).create();
		idle();
	}

	private static String lastMessage() {
		return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
	}

	@Test
	public void startIAPStartsTheServiceAndFailsAtOnceWithoutActivity() {
		AndroidIAP.StartIAP(null);
		// A null activity sets the failed status at once and leaves IAP disabled.
		assertEquals(AndroidIAP.PURCHASE_STATUS_PURCHASING_FAILED(), AndroidIAP.CurrentPurchaseStatus());
		assertFalse(AndroidIAP.IsIAPEnabled());

		start("Store");
		assertTrue(AndroidIAP.IsIAPEnabled());
	}

	@Test
	public void isIAPSupportedAsksTheStoreOnceItIsBound() {
		// Supported reads false until the service is running; after start it reads true.
		assertFalse(AndroidIAP.IsIAPSupported());
		// A null delegate means no Unity messages, so results can only be polled.
		start(null);
		assertTrue(AndroidIAP.IsIAPSupported());
	}

	@Test
	public void unpaidPurchaseEndsCanceledOrFailed() {
		start("Store");
		AndroidIAP.PurchaseIAPProduct("coins");
		// The purchasing message is sent before returning, so it is first; the result comes only
		// after idling.
		assertEquals("Store.IAPPurchasePurchasing(coins)", UnityPlayer.messages.get(0));
		idle();
		assertEquals("Store.IAPPurchaseCanceled(coins)", lastMessage());

		// With the store now answering error, the same unpaid purchase ends failed instead of
		// canceled.
		StoreBillingService.unpaidAnswer = StoreBillingService.RESULT_ERROR;
		AndroidIAP.PurchaseIAPProduct("coins");
		idle();
		assertEquals("Store.IAPPurchaseFailed(coins)", lastMessage());
	}

	/** Unity hears of the product being bought, not of the one before. */
	@Test
	public void eachPurchaseTellsUnityItsOwnProduct() {
		start("Store");
		AndroidIAP.PurchaseIAPProduct("gem_pack_small");
		idle();
		AndroidIAP.PurchaseIAPProduct("gem_pack_large");
		// The second purchase names its own product even though the first finished just before.
		assertEquals("Store.IAPPurchasePurchasing(gem_pack_large)", lastMessage());
	}

	@Test
	public void unpaidPurchaseWithoutDelegateIsPolled() {
		start(null);
		AndroidIAP.PurchaseIAPProduct("coins");
		idle();
		assertEquals(AndroidIAP.PURCHASE_STATUS_PURCHASING_CANCELED(), AndroidIAP.CurrentPurchaseStatus());
		// The first read returns canceled and the second returns none, because reading consumes
		// the status.
		assertEquals(AndroidIAP.PURCHASE_STATUS_NONE(), AndroidIAP.CurrentPurchaseStatus());
	}

	@Test
	public void paidPurchaseSucceedsOnlyWithTheSigningKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair key = generator.generateKeyPair();
		String publicKey = Base64.encodeToString(key.getPublic().getEncoded(), Base64.NO_WRAP);
		start("Store");

		// A true flag starts the key afresh with the first 100 characters and false appends the
		// rest; a true flag later replaces the key, and "" clears it.
		AndroidIAP._Set64PublicKey(publicKey.substring(0, 100), true);
		AndroidIAP._Set64PublicKey(publicKey.substring(100), false);
		// The store signs the next purchase's state with this private key.
		StoreBillingService.payNextPurchase(key.getPrivate());
		AndroidIAP.PurchaseIAPProduct("coins");
		idle();
		assertEquals("Store.IAPPurchaseSuccess(coins)", lastMessage());
		// The same signed purchase state again (a replay) is not an answer to any request: nothing reaches Unity.
		Intent state = null;
		// Keeps the last PURCHASE_STATE_CHANGED broadcast, the signed state of the purchase that
		// just succeeded.
		for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(broadcast.getAction())) {
				state = broadcast;
			}
		}
		int received = UnityPlayer.messages.size();
		RuntimeEnvironment.getApplication().sendBroadcast(state);
		idle();
		assertEquals(received, UnityPlayer.messages.size());

		// The key is replaced by one from a new pair, so the signature no longer verifies and the
		// purchase fails.
		AndroidIAP._Set64PublicKey(Base64.encodeToString(generator.generateKeyPair().getPublic().getEncoded(),
				Base64.NO_WRAP), true);
		StoreBillingService.payNextPurchase(key.getPrivate());
		AndroidIAP.PurchaseIAPProduct("coins");
		idle();
		assertEquals("Store.IAPPurchaseFailed(coins)", lastMessage());

		// With the key cleared, the signed purchase fails as well.
		AndroidIAP._Set64PublicKey("", true);
		StoreBillingService.payNextPurchase(key.getPrivate());
		AndroidIAP.PurchaseIAPProduct("coins");
		idle();
		assertEquals("Store.IAPPurchaseFailed(coins)", lastMessage());
	}

	@Test
	public void stopIAPServiceStopsTheService() {
		start(null);
		AndroidIAP.StopIAPService();
		idle();
		assertFalse(AndroidIAP.IsIAPEnabled());
		// Stopping also disables IAP and sends the stop to BillingService.
		assertEquals(BillingService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}
}
