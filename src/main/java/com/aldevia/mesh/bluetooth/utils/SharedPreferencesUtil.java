/*
 * Static wrappers over MyApplication.sharedPreferences. Each write is one edit committed at once,
 * and each read returns a fixed default when the key is missing.
 */
package com.aldevia.mesh.bluetooth.utils;

import com.aldevia.mesh.bluetooth.MyApplication;

/**
 * Reads and writes the app's preferences (MyApplication.sharedPreferences).
 */
public class SharedPreferencesUtil {

    public static void keepShared(String key, String value) {
        // commit() writes to storage before it returns, so a read right after the write sees the
        // new value.
        MyApplication.sharedPreferences.edit().putString(key, value).commit();
    }

    public static void keepShared(String key, boolean value) {
        MyApplication.sharedPreferences.edit().putBoolean(key, value).commit();
    }

    public static void keepShared(String key, int value) {
        MyApplication.sharedPreferences.edit().putInt(key, value).commit();
    }

    /**
     * "" when missing.
     */
    public static String queryValue(String key) {
        // Delegates to the two-argument form with "" as the default.
        return queryValue(key, "");
    }

    public static String queryValue(String key, String defValue) {
        return MyApplication.sharedPreferences.getString(key, defValue);
    }

    /**
     * 0 when missing.
     */
    public static int queryIntValue(String key) {
        return MyApplication.sharedPreferences.getInt(key, 0);
    }

    /**
     * false when missing.
     */
    public static boolean queryBooleanValue(String key) {
        return MyApplication.sharedPreferences.getBoolean(key, false);
    }
}
