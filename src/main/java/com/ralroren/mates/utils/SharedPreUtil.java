/*
 * Static one-line helpers that read or write a single string or boolean in a named
 * SharedPreferences file opened with the given mode.
 */
package com.ralroren.mates.utils;

import android.content.Context;

public class SharedPreUtil {

	public static void saveString(Context context, String file, int mode, String key, String value) {
		// commit writes synchronously and blocks until it is done, so the value is stored by the
		// time the method returns.
		context.getSharedPreferences(file, mode).edit().putString(key, value).commit();
	}

	/**
	 * Returns defValue when the key is absent.
	 */
	public static String getString(Context context, String file, int mode, String key, String defValue) {
		return context.getSharedPreferences(file, mode).getString(key, defValue);
	}

	public static void saveBoolean(Context context, String file, int mode, String key, boolean value) {
		context.getSharedPreferences(file, mode).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String file, int mode, String key, boolean defValue) {
		return context.getSharedPreferences(file, mode).getBoolean(key, defValue);
	}
}
