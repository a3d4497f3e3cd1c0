/*
 * Thin wrapper over one private SharedPreferences file, photo_frames, holding keys such as
 * promo_apps and prev_sync_time. Writes use apply, so they show in reads at once and reach disk
 * later.
 */
package com.zalsaren.photoframes.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("photo_frames", Context.MODE_PRIVATE);
    }

    // Null when absent.
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    /**
     * A null value removes the key, so getString then gives null.
     */
    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
