package com.norratro;

import android.webkit.CookieManager;

import com.norratro.config.ServerUrls;

import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** What a host does before it buys: start the SDK, have a logged-in session, get an access token. */
public final class StoreLogin {
	private StoreLogin() {}

	public static GgeeSdk start() throws Exception {
		StandInServer.start();
		// Icon resource 0. The class name is the host game's activity.
		return GgeeSdk.createInstance(RuntimeEnvironment.getApplication(), R.xml.ggee_config, "Zombie Toss", 0,
				"com.brivelor.kiitochina.zombietoss.mm.ZombieTossActivity", GgeeSdk.SERVICE_ID_JAPAN);
	}

	/** Logs a new member in (the session cookie the login page leaves) and returns its access token. */
	public static String token() throws Exception {
		start();
		// nanoTime makes each session key new, so each call logs in a new member whose balance
		// starts at 0.
		CookieManager.getInstance().setCookie(ServerUrls.getInstance().getMarketUrl(2),
				"ryoma_app_store_session_key=" + System.nanoTime());
		return Network.getAccessToken();
	}
}
