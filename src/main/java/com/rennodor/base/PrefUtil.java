/*
 * Wraps the app's default SharedPreferences in static calls, and every call fetches the same file
 * for the given context. Reads fall back to the caller's default, or "" for strings. Writes go
 * through apply, so they return at once and are committed in the background. updateBadge stores
 * nothing; it only sends a broadcast.
 */
package com.rennodor.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.rennodor.base.ui.IntroActivity;

/**
 * The app's settings: the server settings IntroActivity saves, the push token, the badge count
 * and the notification switches.
 */
public class PrefUtil {
    /** Opens the settings file, so that the reads that follow find it loaded. */
    public static void init(Context context) {
        get(context);
    }

    private static SharedPreferences get(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** A missing key reads as "". */
    public static String getString(Context context, String key) {
        return get(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return get(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        get(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return get(context).getBoolean(key, defValue);
    }

    /** Shows count on the launcher icon through the launchers' badge broadcast. */
    public static void updateBadge(Context context, int count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        // The badge names the launcher component by IntroActivity's class name, so the count
        // attaches to that icon.
        intent.putExtra("badge_count_class_name", IntroActivity.class.getName());
        context.sendBroadcast(intent);
    }
}
