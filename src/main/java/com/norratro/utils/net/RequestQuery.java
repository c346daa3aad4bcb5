/*
 * Builds and holds, in static fields, the query parts that every HttpConnection adds: CRC32-hashed
 * device and subscriber ids as 'he=' and 'hs=' pairs, and a default query with language, network
 * code, service id, time zone and app version. initDefaultQuery or initQueryParams must run before
 * connections are built, because the getters return empty strings until then. addDefaultQuery can
 * extend the default query afterwards. The class also offers helpers for locale placeholders,
 * network state, clearing the WebView cache once per version, and encoding queries.
 */
package com.norratro.utils.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.webkit.WebView;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.zip.CRC32;

import com.norratro.config.ServerUrls;
import com.norratro.config.ServiceSettings;
import com.norratro.utils.common.Logger;
import com.norratro.utils.common.PrefStore;

public final class RequestQuery {
    private static String imeiQuery = "";
    private static String imsiQuery = "";
    private static String defaultQuery = "";
    private static int versionCode = 0;

    public static String getImeiQuery() {
        return imeiQuery;
    }

    public static String getImsiQuery() {
        return imsiQuery;
    }

    public static String getDefaultQuery() {
        return defaultQuery;
    }

    public static int getVersionCode() {
        return versionCode;
    }

    public static boolean isOriginalMarketUrl() {
        String currentMarketUrl = ServerUrls.getInstance().getMarketUrl(2);

        if (!currentMarketUrl.equals(ServerUrls.getInstance().getOriginalMarketUrl())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * A locale string containing 'ja' or 'ko' maps to that code and any other to 'en', e.g.
     * 'ja_JP' gives 'ja' and 'fr_FR' gives 'en'; input without the placeholder is returned
     * unchanged.
     */
    public static String replaceLocale(Context ctx, String input) {
        String result = input;

        if (result.indexOf("%locale%") != -1) {
            String locale = ctx.getResources().getConfiguration().locale.toString();

            if (locale.indexOf("ja") != -1) {
                result = result.replaceAll("%locale%", "ja");
            } else if (locale.indexOf("ko") != -1) {
                result = result.replaceAll("%locale%", "ko");
            } else {
                result = result.replaceAll("%locale%", "en");
            }
        }

        return result;
    }

    /**
     * Hex form of the CRC32 over the string's default-charset bytes, without leading zeros, so
     * from one to eight digits.
     */
    private static String crc32Hex(String input) {
        byte[] bytes = input.getBytes();
        CRC32 crc32 = new CRC32();
        crc32.reset();
        crc32.update(bytes);
        return Long.toHexString(crc32.getValue());
    }

    /**
     * Fills the template placeholders from the device and from clientVer. Each device lookup falls
     * back to zeros or 'en' on its own failure, while an error elsewhere resets both hash parts to
     * '00000000' and the default query to empty.
     */
    public static void initQueryParams(Context ctx, int clientVer) {
        TelephonyManager telManager = null;
        String queryTemplate = null;
        String hashedImsi = "00000000";
        String hashedImei = "00000000";
        String hni = "000000";

        try {
            telManager = (TelephonyManager) ctx.getSystemService("phone");

            // Non-standalone setups send runtime and store versions, standalone ones a ticket app
            // version; clientVer fills whichever the template holds.
            if (!ServiceSettings.isStandalone(ctx)) {
                String base = "lang=%LANG%&hni=%HNI%&serviceId=%SERVICEID%&zoneOffset=%ZONEOFFSET%";
                queryTemplate = base + "&runtimeVersion=%RV%&storeVersion=%SV%";
            } else {
                String base = "lang=%LANG%&hni=%HNI%&serviceId=%SERVICEID%&zoneOffset=%ZONEOFFSET%";
                queryTemplate = base + "&ticketAppVersion=%TV%";
            }

            if (ServiceSettings.getInstance().getTicketTypeQuery().length() != 0) {
                queryTemplate += "&" + ServiceSettings.getInstance().getTicketTypeQuery();
            }

            try {
                String imsi = DeviceIdentity.getSubscriberId(telManager);

                // The all-zero fallback from getSubscriberId stays as zeros instead of being
                // hashed.
                if ("000000000000000".equals(imsi)) {
                    hashedImsi = "00000000";
                } else {
                    hashedImsi = crc32Hex(imsi);
                }
            } catch (Exception e) {}

            try {
                String imei = DeviceIdentity.getDeviceId(ctx);
                hashedImei = crc32Hex(imei);
            } catch (Exception e) {}

            try {
                String imsi = DeviceIdentity.getSubscriberId(telManager);
                // The first six characters of the subscriber id; with the zero fallback this is
                // '000000', and a shorter id keeps the default.
                hni = imsi.substring(0, 6);
            } catch (Exception e) {}

            imeiQuery = "he=%HASH_IMEI%".replaceAll("%HASH_IMEI%", hashedImei);
            imsiQuery = "hs=%HASH_IMSI%".replaceAll("%HASH_IMSI%", hashedImsi);

            String lang = "en";

            try {
                // The first two characters of the locale, e.g. 'en_US' gives 'en'.
                lang = ctx.getResources().getConfiguration().locale.toString().substring(0, 2);
            } catch (Exception e) {}

            Calendar now = Calendar.getInstance(TimeZone.getDefault());
            // Time zone text from the 'z' pattern; it is URL-encoded below for zoneOffset.
            String timeZone = (String) DateFormat.format("z", now);
            Logger.info("timeoffset:" + timeZone);

            defaultQuery = queryTemplate.replaceAll("%LANG%", lang)
                    .replaceAll("%RV%", Integer.toString(clientVer))
                    .replaceAll("%SV%", Integer.toString(clientVer))
                    .replaceAll("%TV%", Integer.toString(clientVer))
                    .replaceAll("%HNI%", hni)
                    .replaceAll("%SERVICEID%", ServiceSettings.getInstance().getStoreType() + "")
                    .replaceAll("%ZONEOFFSET%", URLEncoder.encode(timeZone, "UTF-8"));

            Logger.info("query:" + defaultQuery);
            // Set only when the whole build succeeds; the failure path leaves the previous value.
            versionCode = clientVer;
            Logger.info("mVersionCode:" + versionCode);
        } catch (Exception e) {
            imeiQuery = "00000000";
            imsiQuery = "00000000";
            defaultQuery = "";
            return;
        }
    }

    /**
     * Passes this package's versionCode as clientVer, or 0 when the package lookup fails.
     */
    public static void initDefaultQuery(Context ctx) {
        int versionCode = 0;

        try {
            String pkgName = ctx.getPackageName();
            PackageInfo pkgInfo = ctx.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_META_DATA);
            versionCode = pkgInfo.versionCode;
        } catch (Exception e) {
            Logger.error("makeDefaultQuery error:" + e.toString());
        }

        initQueryParams(ctx, versionCode);
    }

    /**
     * False when there is no active network or the lookup throws.
     */
    public static boolean isNetworkConnected(ConnectivityManager connMgr) {
        boolean connected = false;

        try {
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

            if (networkInfo != null) {
                connected = networkInfo.isConnected();
            }
        } catch (Exception e) {}

        return connected;
    }

    /**
     * Clears the WebView cache once per app version: the current versionCode is compared with the
     * one stored under 'webcache_version' and, when they differ, it is stored and the cache is
     * cleared. Errors are ignored.
     */
    public static void clearWebCache(Context ctx, String secret) {
        try {
            String pkgName = ctx.getPackageName();
            PackageInfo pkgInfo = ctx.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_META_DATA);
            String currentVersion = Integer.toString(pkgInfo.versionCode);
            String savedVersion = PrefStore.getString(ctx, "webcache_version", secret);

            if (!currentVersion.equals(savedVersion)) {
                PrefStore.putString(ctx, "webcache_version", currentVersion, secret);
                new WebView(ctx).clearCache(true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Joins with '&' unless the query is empty; only connections whose URL is built after this
     * call include the addition, because HttpConnection reads the default query once.
     */
    public static void addDefaultQuery(String query) {
        try {
            if (defaultQuery.length() != 0) {
                defaultQuery += "&";
            }

            defaultQuery += query;
        } catch (Exception e) {
            Logger.error("addDefaultQuery:" + e.toString());
        }
    }

    /**
     * URL-encodes each key and value and encodes any extra '=' inside a value, e.g. 'a=b=c&d'
     * becomes 'a=b%3Dc&d'; on an encoding error the input is returned unchanged.
     */
    public static String encodeQueryValues(String input) {
        String result = input;

        try {
            String encoded = "";
            String[] params = input.split("&");

            for (int i = 0; i < params.length; i++) {
                if (i != 0) {
                    encoded += "&";
                }

                // A limit of -1 keeps trailing empty parts, so 'x=' stays 'x='.
                String[] keyValue = params[i].split("=", -1);

                if (keyValue.length > 1) {
                    encoded += URLEncoder.encode(keyValue[0], "UTF-8");
                    encoded += "=";

                    for (int j = 0; j < keyValue.length - 1; j++) {
                        if (j != 0) {
                            encoded += URLEncoder.encode("=", "UTF-8");
                        }

                        encoded += URLEncoder.encode(keyValue[j + 1], "UTF-8");
                    }
                } else {
                    encoded += URLEncoder.encode(keyValue[0], "UTF-8");
                }
            }

            result = encoded;
        } catch (Exception e) {}

        return result;
    }
}
