/*
 * Static typed wrappers over one SharedPreferences file, plus one read from the app's default
 * preferences. Each call fetches the preferences anew through the application from
 * GameEntry.ActivityMgr(); Android caches the instance per name, so repeated lookups are cheap.
 * Writes use apply, which updates memory at once and writes to disk in the background.
 */
package com.nf.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.nf.entry.GameEntry;

/**
 * The SDK's persistent key-value store: the app's "nf_setting" SharedPreferences. Values survive
 * a restart of the app. Missing keys read as the default (false, 0, or "" for strings).
 */
public final class NFSetting {
    private static final String PREFS_NAME = "nf_setting";

    private NFSetting() {
    }

    private static Context context() {
        // Every read and write starts here, so none of them works before ActivityMgr can return
        // the application.
        return GameEntry.ActivityMgr().getApplication();
    }

    private static SharedPreferences prefs() {
        // MODE_PRIVATE keeps the file readable by this app only.
        return context().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean GetBool(String key) {
        // Reading a key stored with another type throws ClassCastException; for example, GetBool
        // on a key written by SetInt.
        return prefs().getBoolean(key, false);
    }

    public static void SetBool(String key, boolean value) {
        // apply makes the value readable at once but reports no disk write failure, unlike commit.
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int GetInt(String key) {
        return GetInt(key, 0);
    }

    public static int GetInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void SetInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long GetLong(String key) {
        return GetLong(key, 0L);
    }

    public static long GetLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void SetLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static float GetFloat(String key) {
        return prefs().getFloat(key, 0f);
    }

    public static void SetFloat(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    public static String GetString(String key) {
        return GetString(key, "");
    }

    public static String GetString(String key, String defValue) {
        // Passing null as defValue can return null, unlike the one-argument form.
        return prefs().getString(key, defValue);
    }

    public static void SetString(String key, String value) {
        // Storing null removes the key, so a later GetString returns the default.
        prefs().edit().putString(key, value).apply();
    }

    /**
     * Reads the app's default SharedPreferences, where consent SDKs write the IABTCF_* keys.
     */
    public static String GetDefaultString(String key) {
        // The default file is separate from nf_setting, so a key written with SetString cannot be
        // read here.
        return PreferenceManager.getDefaultSharedPreferences(context()).getString(key, "");
    }
}
