package com.valdelio.AndroidIAP;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.valdelio.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The README's example of AndroidIAP's Unity side: jobs 1-4 as the game's Unity scripts call
 * them, against the store's billing stand-in (unpaid), then what Unity received.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidIAPExample {

	@Test
	public void example() {
		run(Robolectric.buildActivity(AppActivity.class).setup().get());
	}

	/** Jobs 1-4 from the given Unity activity; AppStart can call this with the game's activity. */
	public static void run(Activity activity) {
		AndroidIAP.StartIAPWithDelegate(activity, "IAPManager");
		idle();
		// Robolectric does not run started services; this is the system's part.
		ServiceController<BillingService> service = Robolectric.buildService(BillingService.class).create();
		idle();
		System.out.println("AndroidIAP.IsIAPEnabled(): " + AndroidIAP.IsIAPEnabled());
		System.out.println("AndroidIAP.IsIAPSupported(): " + AndroidIAP.IsIAPSupported());
		AndroidIAP.PurchaseIAPProduct("coins_100");
		idle();
		AndroidIAP.StopIAPService();
		idle();
		service.destroy();
		System.out.println("AndroidIAP.IsIAPEnabled() after StopIAPService(): " + AndroidIAP.IsIAPEnabled());
		System.out.println("Unity received: " + UnityPlayer.messages);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
