/*
 * Sets up GCM push for an activity. It first stores the sender id, app icon and activity class
 * with the intent service, then checks that the device and manifest support GCM. If either check
 * fails, it logs a warning and stops. Otherwise it passes any stored registration id to
 * PropellerSDK as the notification token, or starts registration.
 */
package org.welnofen.lib.propeller.gcm;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gcm.GCMRegistrar;

import org.welnofen.lib.propeller.PropellerSDK;
import org.welnofen.lib.propeller.PropellerSDKUtil;

public class PropellerSDKGCM {

	public static void onCreate(Activity activity, String senderId) {

		// This runs before the device checks, so the values are cached even on devices where GCM
		// is unsupported.
		PropellerSDKGCMIntentService.initialize(activity.getApplicationContext(), senderId, PropellerSDKUtil.getApplicationIconResId(activity), activity.getClass());

		try {
			GCMRegistrar.checkDevice(activity);
		} catch (UnsupportedOperationException e) {
			PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, e, "Device does not support GCM");
			return;
		}

		try {
			GCMRegistrar.checkManifest(activity);
		} catch (IllegalStateException e) {
			PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, e, "Manifest is not properly configured for GCM");
			return;
		}

		String registrationId = GCMRegistrar.getRegistrationId(activity);

		// An empty id means the app is not registered yet; the token then arrives later through
		// the intent service's onRegistered.
		if (TextUtils.isEmpty(registrationId)) {
			GCMRegistrar.register(activity, senderId);
			return;
		}

		PropellerSDK.setNotificationToken(registrationId);
	}
}
