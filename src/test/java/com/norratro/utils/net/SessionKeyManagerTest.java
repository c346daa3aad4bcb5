/*
 * Checks how SessionKeyManager moves the session key cookie. syncSessionCookie copies the key from
 * one URL's cookies to another URL and returns it as name=value, or "" when it is absent.
 * storeSessionKey keeps just that pair from a cookie header in PrefStore under "local_lsik", where
 * getSessionKey can return it. CookieSyncManager is created before each test so the web cookie
 * classes can be used.
 */
package com.norratro.utils.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import com.norratro.utils.common.PrefStore;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionKeyManagerTest {
    private static final String MARKET = "https://ap.playnet.example/app/1.0.0/api/";
    private static final String PAGE = "https://ap.playnet.example/app/am/1.0.1/view/ticket/gateway.html";
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        CookieSyncManager.createInstance(context);
    }

    @Test
    public void copiesTheSessionCookieBetweenUrls() {
        CookieManager.getInstance().setCookie(PAGE, "lang=ja");
        // The page has a cookie, but not the session key, so nothing is copied and the result is
        // "".
        assertEquals("", SessionKeyManager.syncSessionCookie(MARKET, PAGE));
        CookieManager.getInstance().setCookie(PAGE, "ryoma_app_store_session_key=K1");
        assertEquals("ryoma_app_store_session_key=K1", SessionKeyManager.syncSessionCookie(MARKET, PAGE));
        // The key is now also set for the market URL, not just returned.
        assertTrue(CookieManager.getInstance().getCookie(MARKET).contains("ryoma_app_store_session_key=K1"));
    }

    @Test
    public void savedKeyIsCopiedToAUrlWithoutIt() {
        // Before anything is stored, the preference reads as the "" default.
        assertEquals("", PrefStore.getString(context, "local_lsik", "<LOCAL_LSIK_PREF_SECRET>"));
        // Only the session key pair is kept from the header; "lang=ja" is dropped.
        SessionKeyManager.storeSessionKey(context, "lang=ja; ryoma_app_store_session_key=K2");
        // HttpConnection reads the saved key under its own secret
        assertEquals("ryoma_app_store_session_key=K2",
                PrefStore.getString(context, "local_lsik", "<LOCAL_LSIK_PREF_SECRET>"));
        // Even with a key saved, the last flag false gives "" here; with it true, the saved pair
        // is returned.
        assertEquals("", SessionKeyManager.getSessionKey(context, MARKET, true, false));
        assertEquals("ryoma_app_store_session_key=K2", SessionKeyManager.getSessionKey(context, MARKET, true, true));
    }
}
