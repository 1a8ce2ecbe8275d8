/*
 * Reads and writes strings in one private SharedPreferences file. putString uses apply(), so the
 * disk write finishes in the background while a read right after already sees the new value.
 */
package com.peldadex.sdk.utils;

import android.content.Context;

/**
 * The PeldaDex layer's own preferences; getString gives null for an absent key.
 */
public class StoreUtils {
	private static final String PREFS_NAME = "peldadex_sdk_store";

	public static String getString(Context context, String key) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void putString(Context context, String key, String value) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}
}
