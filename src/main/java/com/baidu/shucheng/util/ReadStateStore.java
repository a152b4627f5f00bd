/*
 * Reads and writes booleans, ints and strings in one private preferences file, and longs in any
 * named file, through a single lookup that yields null until the application has set its base
 * context. In that case every read returns the caller's default and every write does nothing.
 * Writes go through apply, so they are not waited on.
 */
package com.baidu.shucheng.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.shucheng91.ApplicationInit;

/**
 * Small values kept across runs in shared preferences: the one-argument-key methods use the
 * store's own file; getLong(file, key) reads a named preferences file.
 */
public class ReadStateStore {

    /**
     * Name of the file behind the one-key methods; values written under an earlier name would no
     * longer be read.
     */
    private static final String FILE = "read_state";

    private static SharedPreferences prefs(String file) {
        Context context = ApplicationInit.baseContext;
        // Null when ApplicationInit.baseContext is unset, that is before ApplicationInit.onCreate
        // has run, which is why every caller below checks for null.
        return context == null ? null : context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static boolean get(String key, boolean defaultValue) {
        SharedPreferences prefs = prefs(FILE);
        // SharedPreferences throws ClassCastException when the key holds a value of another type,
        // so a key should keep one type.
        return prefs == null ? defaultValue : prefs.getBoolean(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        SharedPreferences prefs = prefs(FILE);
        return prefs == null ? defaultValue : prefs.getInt(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        SharedPreferences prefs = prefs(FILE);
        return prefs == null ? defaultValue : prefs.getString(key, defaultValue);
    }

    public static void put(String key, String value) {
        SharedPreferences prefs = prefs(FILE);
        if (prefs != null) {
            // apply changes the in-memory copy at once and writes to disk later, so a get straight
            // after sees the new value.
            prefs.edit().putString(key, value).apply();
        }
    }

    public static void put(String key, boolean value) {
        SharedPreferences prefs = prefs(FILE);
        if (prefs != null) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    public static void putInt(String key, int value) {
        SharedPreferences prefs = prefs(FILE);
        if (prefs != null) {
            prefs.edit().putInt(key, value).apply();
        }
    }

    /** The long stored under the key in the named preferences file; 0 when none. */
    public static long getLong(String file, String key) {
        SharedPreferences prefs = prefs(file);
        // A null key skips the lookup, so getLong("x", null) gives 0.
        return prefs == null || key == null ? 0 : prefs.getLong(key, 0);
    }
}
