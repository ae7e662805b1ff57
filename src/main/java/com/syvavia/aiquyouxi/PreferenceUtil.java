/*
 * Each call opens the same private preferences file and reads, writes or tests a single boolean
 * key there.
 */
package com.syvavia.aiquyouxi;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The speed tool's settings, kept in the SharedPreferences named Constants.CONFIG_NAME.
 */
public class PreferenceUtil {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(Constants.CONFIG_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so an immediate
        // getBoolean sees the new value but no write failure is reported.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static boolean containsKey(Context context, String key) {
        return prefs(context).contains(key);
    }
}
