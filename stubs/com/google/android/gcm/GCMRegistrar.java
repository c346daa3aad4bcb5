/*
 * Stand-in for the old Google Cloud Messaging client library (gcm.jar, com.google.android.gcm),
 * which no registry serves and whose service is gone. This device supports GCM. There is no GCM
 * server: register() makes the registration id itself and delivers it, as GCM would, to the app's
 * service that handles com.google.android.c2dm.intent.REGISTRATION; the service keeps it for
 * getRegistrationId(). Messages reach the same service as com.google.android.c2dm.intent.RECEIVE
 * intents, which a run or test sends in place of the GCM server.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;
import java.util.UUID;

public final class GCMRegistrar {
	static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private GCMRegistrar() {}

	public static void checkDevice(Context context) {
		// Only the API level is checked. The GCM library also throws when the Google Services
		// Framework is not installed.
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8");
		}
	}

	/** The manifest must declare a service of this app for GCM's registration and message intents. */
	public static void checkManifest(Context context) {
		for (String action : new String[] {REGISTRATION, RECEIVE}) {
			if (serviceIntent(context, action) == null) {
				throw new IllegalStateException("No service of " + context.getPackageName() + " handles " + action);
			}
		}
	}

	/** The id the app's service was given, or "" before registration. */
	public static String getRegistrationId(Context context) {
		return preferences(context).getString("regId", "");
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = serviceIntent(context, REGISTRATION);
		if (senderIds.length == 0 || TextUtils.isEmpty(senderIds[0])) {
			intent.putExtra("error", "INVALID_SENDER");
		} else {
			intent.putExtra("registration_id", TextUtils.join(",", senderIds) + ":" + UUID.randomUUID());
		}
		context.startService(intent);
	}

	static Intent serviceIntent(Context context, String action) {
		Intent intent = new Intent(action).setPackage(context.getPackageName());
		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
		return (services == null || services.isEmpty()) ? null : intent.setClassName(context, services.get(0).serviceInfo.name);
	}

	static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}
}
