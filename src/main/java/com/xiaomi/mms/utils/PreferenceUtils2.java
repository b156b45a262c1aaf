/*
 * Stores, reads and removes string values by key in the private shared-preferences file "pref_mx".
 */
package com.xiaomi.mms.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Simple utility class for setting/getting preferences.
 */
public class PreferenceUtils2 {
    public static void putPreference(Context context, String key, String value) {
        final SharedPreferences prefs = context.getSharedPreferences("pref_mx", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        String tmpKey = key;
        String tmpValue = value;
        editor.putString(tmpKey, tmpValue);
        // commit writes synchronously, so the value is persisted before this method returns.
        editor.commit();
    }

    public static String getPreference(Context context, String key) {
        final SharedPreferences prefs = context.getSharedPreferences("pref_mx", Context.MODE_PRIVATE);
        String tmpKey = key;
        String defaultValue = null;
        // Returns null when the key has never been stored or has been removed.
        return prefs.getString(tmpKey, defaultValue);
    }

    public static void removePreference(Context context, String key) {
        // Removing a key that is not present leaves the stored values unchanged.
        context.getSharedPreferences("pref_mx", Context.MODE_PRIVATE).edit().remove(key).commit();
    }
}
