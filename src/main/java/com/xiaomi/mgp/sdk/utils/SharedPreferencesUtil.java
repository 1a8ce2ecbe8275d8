/*
 * Thin typed wrapper over one private SharedPreferences file; the singleton holds no state, so
 * every call reads or writes the file directly.
 */
package com.xiaomi.mgp.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.mgp.sdk.MiGameSdk;

/**
 * The SDK's one preferences file. Nothing initialises it: each call opens the file through the
 * application that MiGameSdk.init stored. getString gives "" for an absent key.
 */
public class SharedPreferencesUtil {
    public static final String PREFS_NAME = "migame_sdk_prefs";
    private static SharedPreferencesUtil sInstance;

    private SharedPreferencesUtil() {
    }

    public static synchronized SharedPreferencesUtil getInstance() {
        if (sInstance == null) {
            sInstance = new SharedPreferencesUtil();
        }
        return sInstance;
    }

    /**
     * Looked up on every call, so the preferences always come from whatever application MiGameSdk
     * holds at that moment.
     */
    private SharedPreferences prefs() {
        return MiGameSdk.getInstance().getApplication()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    /**
     * An absent key and a stored empty string read the same.
     */
    public String getString(String key) {
        return prefs().getString(key, "");
    }

    /**
     * apply updates memory at once and writes to disk in the background, so a read right after
     * sees the new value, but a crash just after may lose it.
     */
    public void saveBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void saveInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public void saveLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    /**
     * A null value removes the key.
     */
    public void saveString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
