package com.market.billing.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of a run that needs the store: on a phone the billing service lives in the store
 * app, com.android.vending. Here the billing stand-in is registered as that app's service for the
 * bind intent, so that bindService reaches it.
 */
public final class StoreApp {
	private StoreApp() {}

	public static void install() {
		// Both action and package are set. The shadow answers bindService only for an intent
		// matching this one.
		Intent bind = new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending");
		// setupService creates the service first, so the binder handed over comes from a created
		// service.
		StoreBillingService service = Robolectric.setupService(StoreBillingService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", StoreBillingService.class.getName()), service.onBind(bind));
	}
}
