package com.norratro.utils.net;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.norratro.utils.common.Logger;
import com.norratro.utils.common.PrefStore;

/**
 * Reads, mirrors and stores the ryoma_app_store_session_key cookie across WebView URLs and
 * preferences.
 */
public final class SessionKeyManager {
    /**
     * With m_usePfs set, a cookie saved under local_lsik is copied to url when url's own cookies
     * lack the session key. It then reads again once with m_usePfs false, so the recursion is only
     * one level deep.
     */
    public static String getSessionKey(Context curContext, String url, boolean keyonly, boolean m_usePfs) {
        String urlCookies = "";
        Logger.debug("getKey url:" + url + " keyonly:" + keyonly + " isShared:" + m_usePfs);
        try {
            if (keyonly) {
                urlCookies = extractSessionKey(url);
            } else {
                urlCookies = CookieManager.getInstance().getCookie(url);
            }
            if (urlCookies == null) {
                urlCookies = "";
            }
            // The shared copy is skipped when it is turned off or when the cookie is already
            // present.
            if (!m_usePfs || urlCookies.indexOf("ryoma_app_store_session_key") != -1) {
                return urlCookies;
            }
            String key = PrefStore.load(curContext, "local_lsik", "PLACEHOLDERKEY02");
            if (key.length() != 0) {
                try {
                    CookieManager cookieManager = CookieManager.getInstance();
                    if (key != null) {
                        if (key.length() != 0) {
                            String urlStr = extractSessionKey(url);
                            if (key.indexOf("ryoma_app_store_session_key") != -1) {
                                String tmpCookie = key.replaceAll(" ", "");
                                // Writes the cookie only when it differs from what url currently
                                // holds, which avoids a needless setCookie and sync.
                                if (tmpCookie.equals(urlStr)) {
                                    Logger.debug("session str: ok return");
                                } else {
                                    String setcookie_key = tmpCookie + "; Secure";
                                    Logger.debug("*** set cookie");
                                    cookieManager.setCookie(url, setcookie_key);
                                    CookieSyncManager.getInstance().sync();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.error("copyKey error e:" + e.toString());
                }
            }
            return getSessionKey(curContext, url, keyonly, false);
        } catch (Exception e2) {
            Logger.error("============= getKey error :" + e2.toString());
            return urlCookies;
        }
    }

    /**
     * Returns the last cookie token that contains the session-key name, with spaces removed, or ""
     * if there is none.
     */
    private static String extractSessionKey(String url) {
        String urlStr = "";
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            String urlcookies = cookieManager.getCookie(url);
            if (urlcookies == null) {
                urlcookies = "";
            }
            try {
                String[] slist = urlcookies.split(";");
                for (String cookieToken : slist) {
                    if (cookieToken.indexOf("ryoma_app_store_session_key") != -1) {
                        urlStr = cookieToken.replaceAll(" ", "");
                    }
                }
            } catch (Exception e) {
                Logger.error("url cookie error e:" + e.toString());
            }
            return urlStr;
        } catch (Exception e) {
            Logger.error("getUrlCookie error :" + e.toString());
            return urlStr;
        }
    }

    /**
     * Copies the session-key cookie from srcUrl to destUrl when they differ, and returns the
     * copied token. It returns "" when srcUrl has no cookies or no session key.
     */
    public static String syncSessionCookie(String destUrl, String srcUrl) {
        String urlStr = "";
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            String urlcookies = cookieManager.getCookie(srcUrl);
            if (urlcookies == null) {
                return "";
            }
            String urlStr2 = extractSessionKey(destUrl);
            if (urlcookies == null) {
                return "";
            }
            String[] slist = urlcookies.split(";");
            for (String cookieToken2 : slist) {
                if (cookieToken2.indexOf("ryoma_app_store_session_key") != -1) {
                    String tmpCookie = cookieToken2.replaceAll(" ", "");
                    if (tmpCookie.equals(urlStr2)) {
                        Logger.debug("session str: ok return");
                        cookieToken2 = tmpCookie;
                    } else {
                        String setcookie_key = tmpCookie + "; Secure";
                        Logger.debug("*** set cookie");
                        cookieManager.setCookie(destUrl, setcookie_key);
                        CookieSyncManager.getInstance().sync();
                        cookieToken2 = tmpCookie;
                        urlStr = cookieToken2;
                    }
                    urlStr = cookieToken2;
                }
            }
            return urlStr;
        } catch (Exception e) {
            Logger.error("copyKey error e:" + e.toString());
            return urlStr;
        }
    }

    /**
     * Saves only the first token that contains the session-key name, with spaces removed. Input
     * without that token saves nothing.
     */
    public static void storeSessionKey(Context curContext, String shared_key) {
        boolean ok = false;
        try {
            String[] slist = shared_key.split(";");
            for (String token : slist) {
                if (token.indexOf("ryoma_app_store_session_key") != -1) {
                    shared_key = token.replaceAll(" ", "");
                    ok = true;
                }
                // This check is inside the loop, so the save and return happen right after the
                // first match.
                if (ok) {
                    PrefStore.save(curContext, "local_lsik", shared_key, "PLACEHOLDERKEY02");
                    return;
                }
            }
        } catch (Exception e) {
            Logger.error("setSharedKey error:" + e.toString());
        }
    }
}
