/*
 * Runs one whole game session with the tournament SDK as a single Robolectric test, printing each
 * step instead of asserting. GameActivity wires the SDK's lifecycle calls and a challenge-count
 * receiver, and GCM registration is completed by handling the queued service by hand. Each launch
 * is followed by sdkScreen, which plays Android and the page until the game resumes. The session
 * runs a launch where the page signs in and picks a match, then a match-result launch, a challenge
 * count sync, and a background push whose notification tap leads to a launch carrying the push
 * data. The broadcast receiver and the polling loop in run share challengeCount.
 */
package org.welnofen.lib.propeller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.welnofen.lib.propeller.gcm.PropellerSDKGCM;
import org.welnofen.lib.propeller.gcm.PropellerSDKGCMActivity;
import org.welnofen.lib.propeller.gcm.PropellerSDKGCMIntentService;

import standin.StandInServer;

/**
 * A game's part with the tournament SDK, under Robolectric, with the stand-in servers and the GCM
 * stand-in. Robolectric's web view loads no page, so this plays the page too: it calls
 * welnofenHostInterface.send(action, paramsJSON) as the page would. The emulated network is on
 * only for the challenge count, so that the SDK's analytics sample is never sent.
 */
@RunWith(RobolectricTestRunner.class)
public class PropellerExample {
	/**
	 * -1 means no count broadcast has arrived yet. run polls until the receiver overwrites it.
	 */
	static int challengeCount = -1;

	/**
	 * Prefixes every printed line so the session's steps stand out in test output.
	 */
	static void say(String line) {
		System.out.println("[propeller example] " + line);
	}

	/** The game's activity: what a game adds to its own for the SDK. */
	public static class GameActivity extends Activity {
		/**
		 * Prints each listener call. sdkSocialLogin answers at once by calling
		 * sdkSocialLoginCompleted with a fixed login JSON before returning true, so the page's
		 * pending login callback is answered within the same send call.
		 */
		final PropellerSDKListener listener = new PropellerSDKListener() {
			@Override public void sdkCompletedWithExit() { say("listener: sdkCompletedWithExit, back to the game"); }
			@Override public void sdkCompletedWithMatch(Bundle match) { say("listener: sdkCompletedWithMatch, play match " + match.getString("matchID") + " of " + match.getString("tournamentID")); }
			@Override public void sdkFailed(String message, Bundle result) { say("listener: sdkFailed " + message); }
			@Override public boolean sdkSocialLogin(Context context, boolean refresh) {
				say("listener: sdkSocialLogin, the game signs the player in and hands back");
				say("  sdkSocialLoginCompleted: " + PropellerSDK.instance().sdkSocialLoginCompleted("{\"provider\":\"facebook\",\"email\":\"alice@mail.example\"}"));
				return true;
			}
		};

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The calls run in this order: the SDK is given the activity first, then initialized
			// (its three booleans turn on host login only), then GCM is set up. GCM setup queues
			// the registration service that run handles.
			PropellerSDK.onCreate(this);
			PropellerSDK.initialize("zombietoss", "zombietoss-secret", true, false, false);
			PropellerSDKGCM.onCreate(this, "sender-1");
			LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// An intent without "count" yields 0, which also ends the polling in run.
					challengeCount = intent.getIntExtra("count", 0);
					say("broadcast PropellerSDKChallengeCountChanged: count " + challengeCount);
				}
			}, new IntentFilter("PropellerSDKChallengeCountChanged"));
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Passes the SDK screen's result to the SDK. The listener is called later, from
			// onResume.
			PropellerSDK.onActivityResult(this, requestCode, resultCode, data);
		}

		@Override
		protected void onResume() {
			super.onResume();
			PropellerSDK.onResume(this);
		}
	}

	/**
	 * Android opens the SDK screen the game asked for, the page acts, and the screen's result
	 * returns to the game (onActivityResult, then onResume).
	 */
	static void sdkScreen(ActivityController<GameActivity> game, String[]... pageActions) {
		ShadowActivity gameShadow = shadowOf(game.get());
		// Peeks rather than takes the request, so it is still recorded when the result is
		// delivered. It is removed after the result has been delivered.
		Intent started = gameShadow.peekNextStartedActivityForResult().intent;
		// setup() loads the SDK page into the web view that PropellerSDKResources holds, so later
		// URL reads go to that same view.
		PropellerSDKActivity screen = Robolectric.buildActivity(PropellerSDKActivity.class, started).setup().get();
		say("SDK screen shows " + shadowOf(PropellerSDKResources.getInstance().getWebView()).getLastLoadedUrl());
		PropellerSDKActivity.HostInterface page = (PropellerSDKActivity.HostInterface)
			shadowOf(PropellerSDKResources.getInstance().getWebView()).getJavascriptInterface("welnofenHostInterface");
		for (String[] action : pageActions) {
			say("page: welnofenHostInterface.send(\"" + action[0] + "\", '" + action[1] + "')");
			// Compares the last loaded URL before and after each send, so only actions that load
			// something, such as "javascript:onLogin(true)", print an answer.
			String before = shadowOf(PropellerSDKResources.getInstance().getWebView()).getLastLoadedUrl();
			page.send(action[0], action[1]);
			String answer = shadowOf(PropellerSDKResources.getInstance().getWebView()).getLastLoadedUrl();
			if (!answer.equals(before)) {
				say("  page gets " + answer);
			}
		}
		// Pausing first, then delivering the result, then resuming keeps Android's order:
		// onActivityResult runs before onResume, which is where the SDK calls the listener.
		game.pause();
		gameShadow.receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		// Removes the for-result record so the next launch's request is the one peeked next time.
		gameShadow.getNextStartedActivityForResult();
		game.resume();
	}

	@Test
	public void run() throws Exception {
		PropellerSDKTest.network(false);
		// The servers run for the whole session. Only the network switch decides when the SDK may
		// reach them.
		StandInServer.start();
		say("the game starts");
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
		// GCM setup in onCreate queued a registration service. Robolectric does not run it, so it
		// is handled here directly.
		Intent registration = shadowOf(game.get().getApplication()).getNextStartedService();
		Robolectric.buildIntentService(PropellerSDKGCMIntentService.class, registration).create().handleIntent();
		say("GCM registration id: " + registration.getStringExtra("registration_id"));

		say("the game opens the tournaments: launch");
		PropellerSDK.instance().launch(game.get().listener);
		// The "respond" action picks match m1 of t1. The game hears of it through
		// sdkCompletedWithMatch when sdkScreen resumes it.
		sdkScreen(game,
			new String[] {"loaded", ""},
			new String[] {"setuserdetail", "{\"userID\":\"alice\",\"userToken\":\"alice-token\"}"},
			new String[] {"sociallogin", "{\"callback\":\"onLogin\"}"},
			new String[] {"getCredentials", "{\"callback\":\"onCredentials\"}"},
			new String[] {"respond", "{\"tournamentID\":\"t1\",\"matchID\":\"m1\"}"});

		say("the game played match m1 and reports its score: launchWithMatchResult");
		// Both IDs are needed: PropellerSDKTest shows launchWithMatchResult refusing a result
		// without a matchID.
		Bundle result = new Bundle();
		result.putString("tournamentID", "t1");
		result.putString("matchID", "m1");
		result.putLong("score", 4200);
		PropellerSDK.instance().launchWithMatchResult(result, game.get().listener);
		sdkScreen(game, new String[] {"dismiss", "{}"});

		say("the game asks the challenge server for alice's challenges: syncChallengeCounts");
		PropellerSDKTest.network(true);
		PropellerSDK.instance().syncChallengeCounts();
		// Polls at most 200 times with a 50 ms sleep (about 10 seconds), idling the main looper
		// each round so the broadcast posted there reaches the receiver.
		for (int i = 0; i < 200 && challengeCount < 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		PropellerSDKTest.network(false);
		say("getChallengeCounts: " + PropellerSDK.instance().getChallengeCounts());

		say("the game goes to the background; a push message arrives through GCM");
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(game.get().getPackageName(), 1, null);
		// A cached importance makes the game count as not in the foreground, so the push posts a
		// notification instead of being handled silently.
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager)game.get().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("welnofenId", "faddface")
			.putExtra("welnofenData", "challenge=c7").putExtra("message", "{\"alert\":\"bob challenged you\",\"badge\":1}");
		Robolectric.buildIntentService(PropellerSDKGCMIntentService.class, message).create().handleIntent();
		// Takes the first posted notification. Its text is the "alert" field of the message JSON.
		Notification notification = shadowOf((NotificationManager)game.get().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		say("notification: " + notification.extras.getString(Notification.EXTRA_TEXT));
		// The PendingIntent's saved intent is what a tap would send. PropellerSDKGCMActivity then
		// starts the game's activity with the push extras.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		PropellerSDKGCMActivity opener = Robolectric.buildActivity(PropellerSDKGCMActivity.class, tap).create().get();
		Intent opened = shadowOf(opener).getNextStartedActivity();
		say("tapping it opens " + opened.getComponent().getShortClassName() + " with " + opened.getExtras());
		say("the next launch passes the push data to the page:");
		// This launch's page URL carries the push data kept from the message.
		PropellerSDK.instance().launch(game.get().listener);
		sdkScreen(game, new String[] {"dismiss", "{}"});
	}
}
