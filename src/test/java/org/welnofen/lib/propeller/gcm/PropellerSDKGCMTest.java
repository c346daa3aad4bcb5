/*
 * Robolectric tests of the GCM push path. PropellerSDKGCM.onCreate registers through the GCM
 * intent service, which the tests handle by hand. SDK messages post a notification only while the
 * app is not in the foreground. The notification's tap goes through PropellerSDKGCMActivity back
 * to the game. The push data then reaches the next launch's params. Before each test, setUp resets
 * the SDK statics, turns the network off, creates the game activity and initializes the SDK.
 */
package org.welnofen.lib.propeller.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gcm.GCMRegistrar;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.welnofen.lib.propeller.PropellerSDK;
import org.welnofen.lib.propeller.PropellerSDKTest;

@RunWith(RobolectricTestRunner.class)
public class PropellerSDKGCMTest {
	/**
	 * The application and its notification manager, which every test in the class reads from.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE);
	private Activity game;

	@Before
	public void setUp() throws Exception {
		PropellerSDKTest.reset();
		PropellerSDKTest.network(false);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		PropellerSDK.onCreate(game);
		PropellerSDK.initialize("zombietoss", "zombietoss-secret");
	}

	/** Android's part, which Robolectric leaves out: the started service handles its intent. */
	private static void deliver(Intent intent) {
		// Builds the service with the intent and handles it synchronously, so its effects are
		// visible on return.
		Robolectric.buildIntentService(PropellerSDKGCMIntentService.class, intent).create().handleIntent();
	}

	/** What the push server sends through GCM. */
	private static Intent message(String welnofenId) {
		// A message as the SDK receives it. With welnofenId "faddface" it is handled, and with
		// "other" it is not.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("welnofenId", welnofenId)
			.putExtra("welnofenData", "challenge=7").putExtra("message", "{\"alert\":\"Your turn\",\"badge\":1}");
	}

	private void appInForeground(boolean foreground) {
		// A single process under the app's package name. Its importance decides whether the app
		// counts as in the foreground.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
			: ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager)app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
	}

	@Test
	public void pushRegistersAndItsNotificationOpensTheGameWithTheMessageData() {
		PropellerSDKGCM.onCreate(game, "sender-1");
		deliver(shadowOf(app).getNextStartedService());
		String token = GCMRegistrar.getRegistrationId(app);
		// Handling the queued registration service stores a registration ID that begins with the
		// sender ID and a colon.
		assertTrue(token.startsWith("sender-1:"));

		appInForeground(false);
		deliver(message("faddface"));
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Your turn", notification.extras.getString(Notification.EXTRA_TEXT));
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		String namespace = app.getPackageName();
		// Extras are namespaced by the app's package name.
		assertEquals("faddface", tap.getStringExtra(namespace + ".intent_extra_psdk_welnofen_id"));
		PropellerSDKGCMActivity opener = Robolectric.buildActivity(PropellerSDKGCMActivity.class, tap).create().get();
		Intent opened = shadowOf(opener).getNextStartedActivity();
		// The opener starts the game's own activity class, here a plain Activity, with the push
		// data attached.
		assertEquals(Activity.class.getName(), opened.getComponent().getClassName());
		assertEquals("challenge=7", opened.getStringExtra(namespace + ".intent_extra_psdk_welnofen_data"));

		// A null listener still starts the screen, so its params can be read.
		PropellerSDK.instance().launch(null);
		Bundle params = shadowOf(game).getNextStartedActivityForResult().intent.getBundleExtra(namespace + ".intent_extra_psdk_params");
		assertEquals(token, params.getString("notificationToken"));
		// The registration ID becomes the notification token, and the push data is URL-encoded
		// once, so "challenge=7" becomes "challenge%3D7".
		assertEquals("challenge%3D7", params.getString("welnofenPushData"));
	}

	/** A tap after the process has ended: the game's onCreate takes the push data from the intent that opened it. */
	@Test
	public void aTapAfterTheProcessEndedStillBringsThePushData() throws Exception {
		PropellerSDKGCM.onCreate(game, "sender-1");
		appInForeground(false);
		deliver(message("faddface"));
		Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
		Intent opened = shadowOf(Robolectric.buildActivity(PropellerSDKGCMActivity.class, tap).create().get()).getNextStartedActivity();
		// reset drops every SDK static, as a new process would. The data then has to come from the
		// intent that opened the new activity.
		PropellerSDKTest.reset();
		Activity again = Robolectric.buildActivity(Activity.class, opened).setup().get();
		PropellerSDK.onCreate(again);
		PropellerSDK.initialize("zombietoss", "zombietoss-secret");
		PropellerSDK.instance().launch(null);
		Bundle params = shadowOf(again).getNextStartedActivityForResult().intent.getBundleExtra(app.getPackageName() + ".intent_extra_psdk_params");
		assertEquals("challenge%3D7", params.getString("welnofenPushData"));
	}

	@Test
	public void onlyTheSdksMessagesWhileTheGameIsAwayPostANotification() {
		appInForeground(true);
		// In the foreground the SDK's message is accepted (true) but posts no notification, which
		// is checked below.
		assertTrue(PropellerSDK.handleGCMNotification(app, message("faddface"), null, 0, null));
		appInForeground(false);
		assertFalse(PropellerSDK.handleGCMNotification(app, message("other"), null, 0, null));
		// An unknown ID and an intent without SDK extras are both refused.
		assertFalse(PropellerSDK.handleGCMNotification(app, new Intent(), null, 0, null));
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

		// a registration id kept from before is used without registering again
		PropellerSDKGCM.onCreate(game, "sender-1");
		deliver(shadowOf(app).getNextStartedService());
		// A registration ID stored by the first run is reused, so the second onCreate queues no
		// service.
		PropellerSDKGCM.onCreate(game, "sender-1");
		assertNull(shadowOf(app).getNextStartedService());
	}
}
