/*
 * Holds fixed paths under the external storage root and a browser-style user agent string, all
 * built once from device values when the class loads.
 */
package com.norratro.config;

import android.os.Build;
import android.os.Environment;

public final class EnvironmentConstants {
    public static final String ggeeDirectory = (Environment.getExternalStorageDirectory().getAbsolutePath() + "/.ggee/");
    public static final String runtimeDownloadDirectory = (ggeeDirectory + "RuntimeDownloads/");
    public static final String userAgent = ("Mozilla/5.0 (" + Build.MODEL + "; Android " + Build.VERSION.RELEASE + "; " + Build.BRAND + "; Build/" + Build.DISPLAY + "; " + Build.MANUFACTURER + "; " + Build.VERSION.CODENAME + "; %HASH_IMEI%; %HASH_IMSI%) AppleWebKit/533.1(KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
}
