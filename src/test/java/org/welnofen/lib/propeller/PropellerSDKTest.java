/*
 * Robolectric tests of PropellerSDK: initialization and environment choice, launch URLs and their
 * parameters, how page actions sent through the JavaScript bridge reach the listener, storage of
 * user and social login data, and challenge-count sync against the StandInServer. Before each
 * test, setUp clears the SDK's static singletons by reflection, turns the network off and
 * registers a fresh host activity. Helpers play the other parties: open acts as Android, page as
 * the web page, and backToHost as the host's forwarding. reset and network are public static
 * because the example and the GCM tests reuse them.
 */
package org.welnofen.lib.propeller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PropellerSDKTest {
	/**
	 * The game ID and secret used by every test except the wrong-secret case. Renewing a token
	 * succeeds only with this secret.
	 */
	static final String GAME = "zombietoss";
	static final String SECRET = "zombietoss-secret";

	private Activity host;
	/**
	 * Each listener call is recorded as a short string, for example "match m1 false" or "login
	 * false".
	 */
	private final List<String> events = new ArrayList<String>();
	private final PropellerSDKListener listener = new PropellerSDKListener() {
		@Override public void sdkCompletedWithExit() { events.add("exit"); }
		// Records whether "sdkAction" is present in the match bundle. The respond case expects
		// false.
		@Override public void sdkCompletedWithMatch(Bundle match) { events.add("match " + match.getString("matchID") + " " + match.containsKey("sdkAction")); }
		@Override public void sdkFailed(String message, Bundle result) { events.add("failed " + message); }
		// ArrayList.add returns true, so each social callback reports the action as handled.
		@Override public boolean sdkSocialLogin(Context context, boolean refresh) { return events.add("login " + refresh); }
		@Override public boolean sdkSocialInvite(Context c, String s, String l, String sh, String a) { return events.add("invite " + l); }
		@Override public boolean sdkSocialShare(Context c, String s, String l, String sh, String a) { return events.add("share " + l); }
	};

	@Before
	public void setUp() throws Exception {
		// reset comes before onCreate, so each test works on a newly created SDK instance.
		reset();
		network(false);
		host = Robolectric.buildActivity(Activity.class).setup().get();
		PropellerSDK.onCreate(host);
	}

	/** The SDK's singletons outlive a test in Robolectric's class loader. */
	public static void reset() throws Exception {
		// Nulls each named static field. getDeclaredField throws if a name is missing, which fails
		// setUp.
		for (String name : new String[] {"sInstance", "sEnvironment", "sNotificationToken", "sNotificationWelnofenId", "sNotificationWelnofenData"}) {
			Field field = PropellerSDK.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		// The API singleton is cleared too, so it is rebuilt for the next initialize.
		Field api = WelnofenAPI.class.getDeclaredField("sInstance");
		api.setAccessible(true);
		api.set(null, null);
	}

	/** Off keeps the analytics sample (http, google-analytics.com) and the servers unreached. */
	public static void network(boolean on) {
		ConnectivityManager manager = (ConnectivityManager)RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// On: a connected Wi-Fi network. Off: no active network info at all.
		shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
			ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Android's part after launch: it starts the SDK screen the host asked for. */
	private PropellerSDKActivity open() {
		// getNext (unlike peek) removes the request, so each open consumes one launch, and a
		// second open needs another launch first.
		return Robolectric.buildActivity(PropellerSDKActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
	}

	private static String lastUrl() {
		return shadowOf(PropellerSDKResources.getInstance().getWebView()).getLastLoadedUrl();
	}

	/** The page's part: a call of welnofenHostInterface.send(action, paramsJSON). */
	private static void page(String action, String paramsJSON) {
		// The bridge object the SDK screen registered under "welnofenHostInterface". Calling send
		// on it is what the page's JavaScript would do.
		Object bridge = shadowOf(PropellerSDKResources.getInstance().getWebView()).getJavascriptInterface("welnofenHostInterface");
		((PropellerSDKActivity.HostInterface)bridge).send(action, paramsJSON);
	}

	/** The host's part: its onActivityResult and onResume forward to the SDK. */
	private void backToHost(PropellerSDKActivity screen) {
		ShadowActivity shadow = shadowOf(screen);
		// Uses request code 123456, the code that launch is shown to use.
		PropellerSDK.onActivityResult(host, 123456, shadow.getResultCode(), shadow.getResultIntent());
		PropellerSDK.onResume(host);
	}

	/**
	 * Polls up to 200 times with a 50 ms sleep (about 10 seconds), idling the main looper each
	 * round, until the message has been logged the given number of times. The exact count is then
	 * asserted. A final idle delivers work posted after the log line, such as a count broadcast.
	 */
	private static void waitForLog(String message, int times) throws Exception {
		for (int i = 0; i < 200 && logged(message) < times; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(times, logged(message));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int logged(String message) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PropellerSDK")) {
			// Matches by prefix, so log lines that add the user or the count after the message
			// still count.
			count += item.msg.startsWith(message) ? 1 : 0;
		}
		return count;
	}

	private List<Integer> countBroadcasts() {
		final List<Integer> counts = new ArrayList<Integer>();
		// Registered on the app-wide LocalBroadcastManager, so the list also fills after a reset.
		// An intent without "count" is recorded as -1.
		LocalBroadcastManager.getInstance(host).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				counts.add(intent.getIntExtra("count", -1));
			}
		}, new IntentFilter("PropellerSDKChallengeCountChanged"));
		return counts;
	}

	private static void storeUser(String id, String token) {
		Bundle user = new Bundle();
		user.putString("userID", id);
		user.putString("userToken", token);
		// Tests store the user before initialize, and the challenge sync then works for that user.
		PropellerSDK.storeUserDetails(user);
	}

	@Test
	public void setUpDefaultsToProductionAndASecondInitializeOnlyWarns() {
		PropellerSDK.initialize(GAME, SECRET);
		PropellerSDK first = PropellerSDK.instance();
		assertEquals(PropellerSDKEnvironment.PRODUCTION, first.getEnvironment());
		PropellerSDK.useSandbox();
		// A second initialize, even after useSandbox and with other arguments, keeps the first
		// instance and its PRODUCTION environment.
		PropellerSDK.initialize("other", "other-secret", true, true, true);
		assertSame(first, PropellerSDK.instance());
		assertEquals(PropellerSDKEnvironment.PRODUCTION, first.getEnvironment());
	}

	@Test
	public void useSandboxSelectsTheTestServers() {
		PropellerSDK.useSandbox();
		// useSandbox counts only when it comes before initialize. The third argument is a JSON
		// config string.
		PropellerSDK.initialize(GAME, SECRET, "{\"social\":[]}");
		assertEquals(PropellerSDKEnvironment.TEST, PropellerSDK.instance().getEnvironment());
		PropellerSDK.instance().launch(listener);
		open();
		assertEquals("sandbox-sdk.welnofen.example", Uri.parse(lastUrl()).getHost());
	}

	@Test
	public void launchShowsTheSdkPageAndItsDismissReachesTheListenerOnResume() {
		PropellerSDK.initialize(GAME, SECRET);
		assertTrue(PropellerSDK.instance().launch(listener));
		assertEquals(123456, shadowOf(host).peekNextStartedActivityForResult().requestCode);
		PropellerSDKActivity screen = open();
		Uri url = Uri.parse(lastUrl());
		assertEquals("sdk.welnofen.example", url.getHost());
		assertEquals("launch", url.getQueryParameter("sdkAction"));
		assertEquals(GAME, url.getQueryParameter("gameID"));
		// The device ID sent to the page carries the "g2_" prefix.
		assertTrue(url.getQueryParameter("deviceID").startsWith("g2_"));
		page("dismiss", "{}");
		assertTrue(screen.isFinishing());
		PropellerSDK.onActivityResult(host, 123456, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		// Delivering the result alone calls nothing. The listener hears "exit" only once onResume
		// runs.
		assertTrue(events.isEmpty());
		PropellerSDK.onResume(host);
		assertEquals(Arrays.asList("exit"), events);
	}

	/** A push kept while the game was away reaches the page at the next launch, encoded once. */
	@Test
	public void pushDataReachesThePageEncodedOnce() {
		PropellerSDK.initialize(GAME, SECRET);
		// An empty process list means the game is not in the foreground, so the push is kept for
		// the next launch.
		shadowOf((ActivityManager)host.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
		PropellerSDK.handleGCMNotification(host, new Intent().putExtra("welnofenId", "faddface").putExtra("welnofenData", "challenge=c7"), null, 0, null);
		PropellerSDK.instance().launch(listener);
		open();
		// getQueryParameter decodes once and gives back "challenge=c7". Encoding the data twice
		// would leave "challenge%3D7" here.
		assertEquals("challenge=c7", Uri.parse(lastUrl()).getQueryParameter("welnofenPushData"));
	}

	@Test
	public void eachPageOutcomeReachesItsListenerCall() {
		PropellerSDK.initialize(GAME, SECRET);
		// Each row holds a page action, its params JSON and the one event the listener should
		// record after the host resumes.
		String[][] cases = {
			{"logout", "{}", "exit"},
			{"respond", "{\"tournamentID\":\"t1\",\"matchID\":\"m1\"}", "match m1 false"},
			{"failed", "{\"message\":\"no connection\"}", "failed no connection"},
		};
		// Each round needs its own launch, because open consumes the start request.
		for (String[] c : cases) {
			events.clear();
			PropellerSDK.instance().launch(listener);
			PropellerSDKActivity screen = open();
			page(c[0], c[1]);
			backToHost(screen);
			assertEquals(Arrays.asList(c[2]), events);
		}
		// the back key exits at once; the cancelled result after it is not reported again
		events.clear();
		PropellerSDK.instance().launch(listener);
		PropellerSDKActivity screen = open();
		// Back is reported as exit straight away, so the cancelled result delivered by backToHost
		// adds no second event.
		screen.onBackPressed();
		backToHost(screen);
		assertEquals(Arrays.asList("exit"), events);
	}

	@Test
	public void tournamentAndMatchLaunchesPassTheirParamsAndRefuseInvalidOnes() {
		PropellerSDK.initialize(GAME, SECRET);
		Bundle match = new Bundle();
		match.putString("tournamentID", "t1");
		match.putLong("score", 42);
		// An empty tournament ID and a match result without a matchID are both refused, and no
		// screen is started.
		assertFalse(PropellerSDK.instance().launchWithTournament("", listener));
		assertFalse(PropellerSDK.instance().launchWithMatchResult(match, listener));
		assertNull(shadowOf(host).getNextStartedActivityForResult());

		assertTrue(PropellerSDK.instance().launchWithTournament("t1", listener));
		open();
		assertEquals("tournament", Uri.parse(lastUrl()).getQueryParameter("sdkAction"));
		assertEquals("t1", Uri.parse(lastUrl()).getQueryParameter("tournamentID"));
		match.putString("matchID", "m1");
		// With the matchID added, the same bundle is accepted. Its long score 42 reaches the URL
		// as "42".
		assertTrue(PropellerSDK.instance().launchWithMatchResult(match, listener));
		open();
		assertEquals("result", Uri.parse(lastUrl()).getQueryParameter("sdkAction"));
		assertEquals("42", Uri.parse(lastUrl()).getQueryParameter("score"));
	}

	@Test
	public void pageStoresTheUserAndSocialLoginDataComesBackAsCredentials() {
		PropellerSDK.initialize(GAME, SECRET, true, false, false);
		PropellerSDK.instance().launch(listener);
		open();
		// The first boolean of initialize turns host login on, which reaches the page as
		// hostLogin=1.
		assertEquals("1", Uri.parse(lastUrl()).getQueryParameter("hostLogin"));
		page("setuserdetail", "{\"userID\":\"alice\",\"userToken\":\"alice-token\"}");
		assertEquals("alice", PropellerSDK.loadUserDetails().getString("userID"));

		page("sociallogin", "{\"callback\":\"onLogin\"}");
		// The sociallogin action calls the listener with refresh false. The page's "onLogin"
		// callback waits until sdkSocialLoginCompleted is called.
		assertEquals(Arrays.asList("login false"), events);
		String login = "{\"provider\":\"facebook\",\"email\":\"alice@mail.example\"}";
		assertTrue(PropellerSDK.instance().sdkSocialLoginCompleted(login));
		assertEquals("javascript:onLogin(true)", lastUrl());
		page("getCredentials", "{\"callback\":\"onCredentials\"}");
		// getCredentials hands the stored login JSON to the page's callback unchanged.
		assertEquals("javascript:onCredentials(" + login + ")", lastUrl());
	}

	@Test
	public void socialActionsReachTheListenerOnlyWhenDeclared() {
		// With the booleans (true, false, true), invites are not declared but shares are.
		PropellerSDK.initialize(GAME, SECRET, true, false, true);
		PropellerSDK.instance().launch(listener);
		open();
		page("socialinvite", "{\"callback\":\"onInvite\",\"long\":\"Play with me\"}");
		// An undeclared invite is answered false at once without calling the listener, and a later
		// sdkSocialInviteCompleted also returns false.
		assertEquals("javascript:onInvite(false)", lastUrl());
		assertFalse(PropellerSDK.instance().sdkSocialInviteCompleted());
		page("socialshare", "{\"callback\":\"onShare\",\"long\":\"I won\"}");
		assertTrue(PropellerSDK.instance().sdkSocialShareCompleted());
		assertEquals("javascript:onShare(true)", lastUrl());
		assertEquals(Arrays.asList("share I won"), events);

		page("sociallogin", "{\"callback\":\"onLogin\"}");
		// A login JSON with "failed" is answered false and stores no login data.
		assertFalse(PropellerSDK.instance().sdkSocialLoginCompleted("{\"failed\":\"cancelled\"}"));
		assertEquals("javascript:onLogin(false)", lastUrl());
		assertNull(PropellerSDK.loadSocialLoginData());
	}

	@Test
	public void challengeSyncBroadcastsTheStoredUsersCountOnlyWhenItChanges() throws Exception {
		storeUser("alice", "alice-token");
		PropellerSDK.initialize(GAME, SECRET);
		List<Integer> counts = countBroadcasts();
		StandInServer.start();
		network(true);
		PropellerSDK.instance().syncChallengeCounts();
		waitForLog("retrieveChallengeCount of", 1);
		// The first sync for the stored user finds 2 and broadcasts it.
		assertEquals(Arrays.asList(2), counts);
		PropellerSDK.instance().syncChallengeCounts();
		waitForLog("retrieveChallengeCount of", 2);
		// The second sync logs again but finds the same count, so no second broadcast arrives.
		assertEquals(Arrays.asList(2), counts);
		assertEquals(2, PropellerSDK.instance().getChallengeCounts());

		// no answer: the sync learns of the failure
		StandInServer.stop();
		try {
			PropellerSDK.instance().syncChallengeCounts();
			waitForLog("retrieveChallengeCounts network call failed", 1);
		} finally {
			StandInServer.start();
		}
		assertEquals(Arrays.asList(2), counts);
	}

	@Test
	public void aStaleTokenIsRenewedOnlyWithTheGameSecret() throws Exception {
		storeUser("bob", "stale-token");
		StandInServer.start();
		// With the wrong secret the stale token cannot be renewed, so the server call fails and
		// nothing is broadcast.
		PropellerSDK.initialize(GAME, "wrong-secret");
		List<Integer> counts = countBroadcasts();
		network(true);
		PropellerSDK.instance().syncChallengeCounts();
		waitForLog("retrieveChallengeCounts server call failed", 1);
		assertTrue(counts.isEmpty());

		// reset clears the SDK statics but not the stored user, so the same user is synced with
		// the right secret. The receiver registered earlier still hears the count of 1.
		reset();
		network(false);
		PropellerSDK.initialize(GAME, SECRET);
		network(true);
		PropellerSDK.instance().syncChallengeCounts();
		waitForLog("retrieveChallengeCount of", 1);
		assertEquals(Arrays.asList(1), counts);
	}
}
