/*
 * Typed read and write helpers over one private preferences file, pref_com_xiaomi_xmsf, reopened
 * by name on each call. Every put uses commit, which writes to disk before returning and so blocks
 * the calling thread; its success result is discarded. getString returns null for a missing key,
 * and the other getters return the caller's default.
 */
package com.xiaomi.mmslite.xmsf.account.cloud;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefStore {

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("pref_com_xiaomi_xmsf", 0).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getString(Context context, String key) {
        return context.getSharedPreferences("pref_com_xiaomi_xmsf", 0).getString(key, null);
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("pref_com_xiaomi_xmsf", 0).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * All types share one key space in the file, so reading a key stored with another type throws
     * ClassCastException.
     */
    public static long getLong(Context context, String key, long defaultValue) {
        return context.getSharedPreferences("pref_com_xiaomi_xmsf", 0).getLong(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("pref_com_xiaomi_xmsf", 0).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolean2(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences("pref_com_xiaomi_xmsf", 0).getBoolean(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("pref_com_xiaomi_xmsf", 0).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getInt(Context context, String key, int defaultVlaue) {
        return context.getSharedPreferences("pref_com_xiaomi_xmsf", 0).getInt(key, defaultVlaue);
    }
}
