/*
 * Writes every key and value of the default shared preferences for a context to the warning log as
 * one block, headed by a title line.
 */
package com.xiaomi.channel.base.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.xiaomi.mms.utils.log.LogHelper;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public abstract class PreferenceLogger {
  private static final ArrayList<SharedPreferences.OnSharedPreferenceChangeListener> observers = new ArrayList<SharedPreferences.OnSharedPreferenceChangeListener>();

  /** Dumps the shared preferences to the log. */
  private static void dumpPreferences(SharedPreferences pref, String title) {
    StringBuffer buffer = new StringBuffer();
    buffer.append(title);
    buffer.append("\n");
    // getAll gives the whole stored map, and each entry becomes a "key:value" line; a null value
    // is printed as "null" by append.
    Map<String, ?> values = pref.getAll();
    Set<String> keySet = values.keySet();
    for (String key : keySet) {
      buffer.append(key);
      buffer.append(":");
      buffer.append(values.get(key));
      buffer.append("\n");
    }

    // The dump is sent as a single warning entry, so its lines stay together in the log.
    LogHelper.warn(buffer.toString());
  }

  public static void initialize(Context context) {
  }

  public static void logDefaultPreferences(Context context) {
    // initialize runs before the preferences are read.
    initialize(context);
    SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(context);
    dumpPreferences(defaultPref, "default preference:");
  }
}
