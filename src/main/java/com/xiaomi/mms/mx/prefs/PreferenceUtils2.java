/*
 * Thin wrappers over the app's default SharedPreferences for reading and writing long values.
 */
package com.xiaomi.mms.mx.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtils2 {

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void putLong(Context context, String key, long value){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously on the calling thread, and its success flag is discarded.
        preferences.edit().putLong(key, value).commit();
    }

    public static long getLong(Context context, String key, long l){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns l when the key is absent.
        return preferences.getLong(key, l);
    }
}
