/*
 * Stand-in for the GCM client library's base intent service (see GCMRegistrar): it keeps the
 * registration id it is given and hands registration results and messages to the subclass.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract String[] getSenderIds(Context context);

	/** True asks for a retry; this stand-in reports no recoverable errors. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (GCMRegistrar.RECEIVE.equals(intent.getAction())) {
			onMessage(context, intent);
		} else if (GCMRegistrar.REGISTRATION.equals(intent.getAction())) {
			String registrationId = intent.getStringExtra("registration_id");
			if (registrationId == null) {
				onError(context, intent.getStringExtra("error"));
			} else {
				GCMRegistrar.preferences(context).edit().putString("regId", registrationId).commit();
				onRegistered(context, registrationId);
			}
		}
	}
}
