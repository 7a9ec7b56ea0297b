/*
 * Static get and put helpers over one private SharedPreferences file named TalreVikSDKInfo. Each
 * call opens the file by name. A getter returns defaultValue when the key is absent and throws
 * ClassCastException when the key holds another type. Put methods save with apply(), so a read in
 * the same process sees the new value at once while the disk write finishes later.
 * getRCPreferenceEdit hands out a raw editor for batch writes.
 */
package com.talrevik.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

@SuppressWarnings("unused")
public class PreferencesUtil {

    /**
     * A file name, not a key prefix: every key of these helpers lives in this one file, shared
     * with UserDataUtil.
     */
    private static final String PREFERENCES_PREFIX = "TalreVikSDKInfo";

    /**
     * Returns a fresh editor on the shared file; nothing is stored until the caller calls commit
     * or apply on it, as UserDataUtil does.
     */
    public static SharedPreferences.Editor getRCPreferenceEdit(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_PREFIX, Context.MODE_PRIVATE);
        return preferences.edit();
    }

    public static boolean getBoolean(Context context, final String key, final boolean defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_PREFIX, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, final String key, final boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_PREFIX, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(key, value);
        // apply() updates the in-memory values at once and writes to disk in the background
        // without reporting success or failure.
        edit.apply();
    }

    public static String getString(Context context, final String key, final String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_PREFIX, Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }

    public static void putString(Context context, final String key, final String value) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_PREFIX, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, value);
        edit.apply();
    }

    /**
     * defaultValue is unboxed for getLong, so a null default throws NullPointerException; the
     * stored long comes back boxed.
     */
    public static Long getLong(Context context, final String key, final Long defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_PREFIX, Context.MODE_PRIVATE);
        return preferences.getLong(key, defaultValue);
    }

    /**
     * value is unboxed for putLong, so null throws NullPointerException.
     */
    public static void putLong(Context context, final String key, final Long value) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_PREFIX,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong(key, value);
        edit.apply();
    }

    public static int getInt(Context context, final String key, final int defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCES_PREFIX, Context.MODE_PRIVATE);
        return preferences.getInt(key, defaultValue);
    }

    public static void putInt(Context context, final String key, final int value) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_PREFIX,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(key, value);
        edit.apply();
    }

    public static float getFloat(Context context, final String key, final float defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCES_PREFIX, Context.MODE_PRIVATE);
        return preferences.getFloat(key, defaultValue);
    }

    /**
     * Takes an int, which putFloat widens to float; for example 3 is stored as 3.0f and getFloat
     * reads it back as 3.0f.
     */
    public static void putFloat(Context context, final String key, final int value) {
        SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCES_PREFIX, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putFloat(key, value);
        edit.apply();
    }

}
