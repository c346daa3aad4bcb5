/*
 * GCM callbacks forward registration ids to PropellerSDK as the notification token and pass
 * incoming messages to PropellerSDK with an intent for PropellerSDKGCMActivity plus small and
 * large icons. initialize fills the static fields and writes them to preferences; each getter
 * refills its field when it is unset. Error callbacks only log.
 */
package org.welnofen.lib.propeller.gcm;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.android.gcm.GCMBaseIntentService;

import org.welnofen.lib.propeller.PropellerSDK;
import org.welnofen.lib.propeller.PropellerSDKUtil;

/**
 * Static state can be lost when the process dies, so sender id, icon and launch class are also kept
 * in shared preferences and reloaded lazily.
 */
public final class PropellerSDKGCMIntentService extends GCMBaseIntentService {

	private static final String SHARED_PREFERENCES_KEY_SENDER_ID = "sender_id";
	private static final String SHARED_PREFERENCES_KEY_ICON = "icon";
	private static final String SHARED_PREFERENCES_KEY_LAUNCH_CLASS = "launch_class";

	/**
	 * Single-element array returned by getSenderIds, which reloads an unset slot zero from the
	 * preferences; initialize overwrites slot zero, and a null sender id becomes an empty string.
	 */
	private static String[] sSenderIds = new String[1];
	/**
	 * Zero means unset, so getSmallIconResId rereads preferences on every call while the stored
	 * value is also zero.
	 */
	private static int sSmallIconResId = 0;
	/**
	 * Stays null when the icon id is zero or negative, so decoding is retried on each call.
	 */
	private static Bitmap sLargeIconBitmap = null;
	private static Class<?> sLaunchClass = null;

	@Override
	protected void onRegistered(Context context, String registrationId) {
		PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.INFO, "onRegistered() called with registrationId: " + registrationId);
		PropellerSDK.setNotificationToken(registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.INFO, "onUnregistered() called with registrationId: " + registrationId);
		// A null token clears the one PropellerSDK held.
		PropellerSDK.setNotificationToken(null);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {

		Bundle data = intent.getExtras();
		if (data == null) {
			PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.DEBUG, "onMessage() called");
		}
		else {
			PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.DEBUG, "onMessage() called with data" + data.toString());
		}

		// Both icon getters may read preferences here, because initialize may not have run in this
		// process.
		PropellerSDK.handleGCMNotification(context, intent, new Intent(context, PropellerSDKGCMActivity.class), getSmallIconResId(context), getLargeIconBitmap(context));
	}

	@Override
	public void onError(Context context, String errorId) {
		PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.ERROR, "onError() called with errorId: " + errorId);
	}

	@Override
	public boolean onRecoverableError(Context context, String errorId) {
		PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "onRecoverableError() called with errorId: " + errorId);
		// Keeps the base class's decision on whether to retry.
		return super.onRecoverableError(context, errorId);
	}

	@Override
	protected String[] getSenderIds(Context context) {
		if (sSenderIds[0] == null) {
			sSenderIds[0] = PropellerSDKGCMUtil.getCachedString(context, SHARED_PREFERENCES_KEY_SENDER_ID);
		}
		return sSenderIds;
	}

	static void initialize(Context context, String senderId, int smallIconResId, Class<?> launchClass) {

		sSenderIds[0] = (senderId == null) ? "" : senderId;

		sSmallIconResId = smallIconResId;
		// This must follow the assignment above, because an unset bitmap is decoded from
		// sSmallIconResId.
		sLargeIconBitmap = getLargeIconBitmap(context);

		sLaunchClass = launchClass;

		PropellerSDKGCMUtil.setCachedString(context, SHARED_PREFERENCES_KEY_SENDER_ID, sSenderIds[0]);
		PropellerSDKGCMUtil.setCachedInt(context, SHARED_PREFERENCES_KEY_ICON, smallIconResId);
		// launchClass must not be null, since getName is called on it.
		PropellerSDKGCMUtil.setCachedString(context, SHARED_PREFERENCES_KEY_LAUNCH_CLASS, launchClass.getName());
	}

	private static int getSmallIconResId(Context context) {
		if (sSmallIconResId == 0) {
			sSmallIconResId = PropellerSDKGCMUtil.getCachedInt(context, SHARED_PREFERENCES_KEY_ICON);
		}

		return sSmallIconResId;
	}

	private static Bitmap getLargeIconBitmap(Context context) {
		if (sLargeIconBitmap == null) {

			int smallIconResId = getSmallIconResId(context);
			// For example, an id of 0 or -1 yields null without touching resources, while a
			// positive id is decoded from the app's resources.
			sLargeIconBitmap = (smallIconResId <= 0) ? null : BitmapFactory.decodeResource(context.getResources(), smallIconResId);
		}

		return sLargeIconBitmap;
	}

	static Class<?> getLaunchClass(Context context) {
		if (sLaunchClass == null) {

			String className = PropellerSDKGCMUtil.getCachedString(context, SHARED_PREFERENCES_KEY_LAUNCH_CLASS);

			try {
				sLaunchClass = Class.forName(className);
			} catch (ClassNotFoundException e) {
				PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.ERROR, e, "No class found for launch class");
				// Returns without caching, so the next call tries the lookup again.
				return null;
			}
		}

		return sLaunchClass;
	}
}
