package com.norratro.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.market.billing.service.StoreApp;
import com.norratro.GgeeSdk;
import com.norratro.Purchase;
import com.norratro.PurchaseOnResultListener;
import com.norratro.StoreLogin;
import com.norratro.config.ServiceSettings;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Does a host game's part and the user's: starts a purchase from a host activity, opens each screen
 * the one before asked for, and hands each finished screen's result back to the one that started it.
 */
public final class PurchaseFlow implements PurchaseOnResultListener {
	/** The host game's activity: it forwards its results to the SDK. */
	public static class Host extends Activity {
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Without this forwarding the SDK never receives the result, and the purchase listener
			// is not called.
			GgeeSdk.getInstance().onPurchaseActivityResult(requestCode, resultCode, data);
		}
	}

	public final String token;
	public final Host host;
	/** The listener's result code and item code; null until it is called. */
	public Integer resultCode;
	public String lastResult;
	/**
	 * Maps each opened screen to {starting activity, request code}, which back() reads.
	 */
	private final Map<Activity, Object[]> parents = new HashMap<Activity, Object[]>();

	/** A logged-in member (no coins), a host activity and the store app, as after the launcher has run. */
	public PurchaseFlow() throws Exception {
		StoreApp.install();
		token = StoreLogin.token();
		GgeeSdk sdk = GgeeSdk.getInstance();
		// Copies the SDK's service and app id into ServiceSettings, which the screens read.
		ServiceSettings.getInstance().setService(sdk.getServiceId());
		ServiceSettings.getInstance().setAppId(sdk.getApplicationId());
		host = Robolectric.buildActivity(Host.class).setup().get();
		sdk.setCurrentActivity(host);
	}

	/** A purchase of itemCode, or of the store's list when null, that reports to this flow. */
	public Purchase purchase(String itemCode) {
		Purchase purchase = new Purchase(token);
		purchase.setIconDir("/sdcard/ggee/icons/");
		if (itemCode != null) {
			purchase.setItemCode(itemCode);
		}
		purchase.setResultListener(this);
		return purchase;
	}

	/** The host's call. */
	public void start(Purchase purchase) {
		// Cleared so that result() waits for this purchase's call, not a previous one.
		resultCode = null;
		GgeeSdk.getInstance().startPurchaseActivityForResult(purchase, 7);
	}

	@Override
	public void onResult(Purchase purchase, int code, String result, String message) {
		resultCode = code;
		lastResult = result;
	}

	/** Runs posted work and background tasks until done gives true. */
	public static void await(Callable<Boolean> done) throws Exception {
		// 800 rounds of 25 ms give about 20 seconds before "timed out". The sleep lets background
		// threads advance between idles.
		for (int i = 0; i < 800; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(25);
		}
		fail("timed out");
	}

	/** Opens the screen that parent started for a result. */
	public <T extends Activity> T next(Activity parent, Class<T> screen) throws Exception {
		ShadowActivity shadow = shadowOf(parent);
		await(() -> shadow.peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(screen, started.intent);
		// Screens opened by another screen report it as their calling activity. The host's first
		// screen gets none set.
		if (parent != host) {
			shadowOf(controller.get()).setCallingActivity(parent.getComponentName());
		}
		// The key is the instance before setup; setup().get() returns the same object, so back()
		// finds it.
		parents.put(controller.get(), new Object[] { parent, started.requestCode });
		return controller.setup().get();
	}

	/** Hands a finished screen's result to the activity that started it. */
	public void back(Activity screen) throws Exception {
		// Only a finished screen's result is handed back.
		assertEquals(true, screen.isFinishing());
		Object[] parent = parents.get(screen);
		shadowOf((Activity) parent[0]).callOnActivityResult((Integer) parent[1], shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
		// Runs whatever the parent posted from onActivityResult.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the screen shows the view id, then clicks it. */
	public static void click(Activity screen, int id) throws Exception {
		await(() -> screen.findViewById(id) != null);
		screen.findViewById(id).performClick();
	}

	/** Waits until the screen shows dialog id and returns it. */
	public static Dialog dialog(Activity screen, int id) throws Exception {
		// The comparison uses equals because the last shown dialog id is null until a dialog
		// appears.
		await(() -> Integer.valueOf(id).equals(shadowOf(screen).getLastShownDialogId()));
		return shadowOf(screen).getDialogById(id);
	}

	/** Waits for the listener. */
	public int result() throws Exception {
		await(() -> resultCode != null);
		return resultCode;
	}
}
