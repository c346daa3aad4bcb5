/*
 * Reads, copies and saves a session-key cookie kept in the Android CookieManager.
 * extractSessionKey pulls the token that names the key out of a URL's cookie string and strips its
 * spaces. getSessionKey and syncSessionCookie write such a token to a target URL with "; Secure"
 * added, then sync the cookie store, but only when the target does not already hold the same
 * token. storeSessionKey saves a token to PrefStore under local_lsik, which is where getSessionKey
 * later loads it from. Each method catches exceptions and logs them instead of throwing.
 */
package com.norratro.utils.net;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.norratro.utils.common.Logger;
import com.norratro.utils.common.PrefStore;

public final class SessionKeyManager {
    /**
     * With useSharedKey set, a cookie saved under local_lsik is copied to url when url's own cookies
     * lack the session key. It then reads again once with useSharedKey false, so the recursion is only
     * one level deep.
     */
    public static String getSessionKey(Context curContext, String url, boolean keyOnly, boolean useSharedKey) {
        // Starting from "" means the outer catch returns an empty string if the failure comes
        // before any cookies are read.
        String urlCookies = "";
        Logger.debug("getKey url:" + url + " keyonly:" + keyOnly + " isShared:" + useSharedKey);
        try {
            // With keyOnly the result is just the key token, such as "name=value". Without it, the
            // result is the URL's whole cookie header.
            if (keyOnly) {
                urlCookies = extractSessionKey(url);
            } else {
                urlCookies = CookieManager.getInstance().getCookie(url);
            }
            if (urlCookies == null) {
                urlCookies = "";
            }
            // When keyOnly is set and the URL has no key token, urlCookies is "" here, so the
            // shared-key path runs.
            if (!useSharedKey || urlCookies.indexOf("ryoma_app_store_session_key") != -1) {
                return urlCookies;
            }
            // If nothing is stored, the copy is skipped, but the method still makes its one
            // re-read at the end.
            String key = PrefStore.load(curContext, "local_lsik", "PLACEHOLDERKEY02");
            if (key.length() != 0) {
                try {
                    CookieManager cookieManager = CookieManager.getInstance();
                    if (key != null) {
                        if (key.length() != 0) {
                            String urlStr = extractSessionKey(url);
                            if (key.indexOf("ryoma_app_store_session_key") != -1) {
                                // extractSessionKey also strips spaces, so removing them here lets
                                // the equality check compare like with like.
                                String tmpCookie = key.replaceAll(" ", "");
                                if (tmpCookie.equals(urlStr)) {
                                    Logger.debug("session str: ok return");
                                } else {
                                    Logger.debug("*** set cookie");
                                    cookieManager.setCookie(url, tmpCookie + "; Secure");
                                    CookieSyncManager.getInstance().sync();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.error("copyKey error e:" + e.toString());
                }
            }
            // This second pass, with useSharedKey false, reads the cookies again so the result
            // includes a cookie that was just set. It returns at the first check, so there is no
            // third call.
            return getSessionKey(curContext, url, keyOnly, false);
        } catch (Exception e) {
            Logger.error("============= getKey error :" + e.toString());
            return urlCookies;
        }
    }

    /**
     * Splits the cookie string on ";" and keeps the last token that contains the key name. For
     * "a=1; k=x", where the key name is in "k", the tokens are "a=1" and " k=x", and the result is
     * "k=x". It returns "" when there are no cookies or no match.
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
     * Copies the key token from srcUrl's cookies to destUrl. It returns that token with spaces
     * stripped, or "" when srcUrl has no cookies or no key token.
     */
    public static String syncSessionCookie(String destUrl, String srcUrl) {
        String urlStr = "";
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            String urlcookies = cookieManager.getCookie(srcUrl);
            if (urlcookies == null) {
                return "";
            }
            String destKey = extractSessionKey(destUrl);
            if (urlcookies == null) {
                return "";
            }
            String[] slist = urlcookies.split(";");
            for (String cookieToken : slist) {
                if (cookieToken.indexOf("ryoma_app_store_session_key") != -1) {
                    String tmpCookie = cookieToken.replaceAll(" ", "");
                    // When destUrl already holds the same token, no cookie is written, but the
                    // token is still returned.
                    if (tmpCookie.equals(destKey)) {
                        Logger.debug("session str: ok return");
                        cookieToken = tmpCookie;
                    } else {
                        Logger.debug("*** set cookie");
                        cookieManager.setCookie(destUrl, tmpCookie + "; Secure");
                        CookieSyncManager.getInstance().sync();
                        cookieToken = tmpCookie;
                        urlStr = cookieToken;
                    }
                    urlStr = cookieToken;
                }
            }
            return urlStr;
        } catch (Exception e) {
            Logger.error("copyKey error e:" + e.toString());
            return urlStr;
        }
    }

    /**
     * sharedKey is a cookie string. A null value throws inside the try block and is only logged.
     */
    public static void storeSessionKey(Context curContext, String sharedKey) {
        boolean ok = false;
        try {
            String[] slist = sharedKey.split(";");
            for (String token : slist) {
                if (token.indexOf("ryoma_app_store_session_key") != -1) {
                    sharedKey = token.replaceAll(" ", "");
                    ok = true;
                }
                // This check sits inside the loop, so the first matching token is saved and the
                // method returns at once. If no token matches, nothing is saved.
                if (ok) {
                    PrefStore.save(curContext, "local_lsik", sharedKey, "PLACEHOLDERKEY02");
                    return;
                }
            }
        } catch (Exception e) {
            Logger.error("setSharedKey error:" + e.toString());
        }
    }
}
