/*
 * Gives access to the antispam settings file.
 */
package com.miui.antispam.firewall;

import android.content.Context;
import android.content.SharedPreferences;

public class AntispamPrefs
{
  public static SharedPreferences getAntispamPrefs(Context context)
  {
    // Mode 0 is Context.MODE_PRIVATE, so the file stays private to this app.
    return context.getSharedPreferences("com.miui.mmslite_antispam_preferences", 0);
  }
}
