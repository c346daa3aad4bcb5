package com.norratro.utils.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps strings in the app's private preferences. getString/putString, load/save and
 * getValue/putValue are the same operation under the callers' three names. The secret each
 * caller passes is accepted as given; values are stored under their key alone, so a value saved
 * by one caller is read by the others.
 */
public final class PrefStore {

    private static final String PREF_NAME = "ggee_pref";

    public static String getString(Context context, String key, String secret) {
        // A key that was never saved reads as an empty string.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putString(Context context, String key, String value, String secret) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes before returning, so it blocks the calling thread; its boolean result is
        // not checked.
        editor.commit();
    }

    public static String load(Context context, String key, String secret) {
        return getString(context, key, secret);
    }

    public static void save(Context context, String key, String value, String secret) {
        putString(context, key, value, secret);
    }

    public static String getValue(Context context, String key, String secret) {
        return getString(context, key, secret);
    }

    public static void putValue(Context context, String key, String value, String secret) {
        putString(context, key, value, secret);
    }
}
