/*
 * Static helpers that read and write strings, longs and booleans in one app-wide SharedPreferences
 * file. Each write opens an editor and commits synchronously, returning whether the commit
 * succeeded. Each read returns the given default when the key is absent.
 */
package com.xiaomi.mms.channel.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class ChannelPrefs {
	/**
	 * Public and mutable, so changing it sends all later reads and writes to a different file.
	 */
	public static String prefsName = "prefs";

	public static boolean putString(Context context, String key, String value) {
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		return editor.commit();
	}

	public static String getString(Context context, String key, String def) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
		return prefs.getString(key, def);
	}

	public static boolean putLong(Context context, String key, long value) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value);
		return editor.commit();
	}

	/**
	 * A result of -1 means the key is absent, unless -1 itself was stored.
	 */
	public static long getLongDefaultMinusOne(Context context, String key) {
		return getLong(context, key, -1);
	}

	public static long getLong(Context context, String key, long def) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
		return prefs.getLong(key, def);
	}

	public static boolean putBoolean(Context context, String key, boolean value) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}
	/**
	 * Returns false both when the key is absent and when false was stored.
	 */
	public static boolean getBooleanDefaultFalse(Context context, String key) {
		return getBoolean(context, key, false);
	}

	public static boolean getBoolean(Context context, String key, boolean def) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
		return prefs.getBoolean(key, def);
	}
}
