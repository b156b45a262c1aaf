/*
 * Static wrappers over one private SharedPreferences file named "mistat". They read typed values
 * with caller defaults and write one key at a time. Each put commits synchronously, so the value
 * is written before the call returns and any later get sees it.
 */
package com.xiaomi.device;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper
{


    /**
     * Returns defValue when the key is absent; a key stored under another type makes
     * SharedPreferences throw ClassCastException.
     */
    public static int getInt2(Context context, String key, int defValue)
    {
        return context.getSharedPreferences("mistat", Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public static long getLong2(Context context, String key, long defValue)
    {
        return context.getSharedPreferences("mistat", Context.MODE_PRIVATE).getLong(key, defValue);
    }


    public static String getString2(Context context, String key, String defValue)
    {
        return context.getSharedPreferences("mistat", Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putInt(Context context, String key, int value)
    {
        // Each put opens its own editor and commit, so writing two keys costs two separate disk
        // writes.
        SharedPreferences.Editor editor = context.getSharedPreferences("mistat", Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putLong(Context context, String key, long value)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences("mistat", Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.commit();
    }
    public static void putString(Context context, String key, String value)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences("mistat", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Reports presence regardless of stored type, which lets a caller tell a stored value equal to
     * the default, such as 0, from no value at all.
     */
    public static boolean hasKey(Context context, String key)
    {
        return context.getSharedPreferences("mistat", Context.MODE_PRIVATE).contains(key);
    }

}
