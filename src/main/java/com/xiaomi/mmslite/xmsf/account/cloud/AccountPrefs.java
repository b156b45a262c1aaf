/*
 * Keeps account flags in the com.miui.mmslite_account_preferences file. setContactFirstRun commits
 * contact_first_run synchronously, and both account-add paths set it to false.
 */
package com.xiaomi.mmslite.xmsf.account.cloud;

import android.content.Context;
import android.content.SharedPreferences;

public class AccountPrefs {

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("com.miui.mmslite_account_preferences", 4);
    }

    public static void setContactFirstRun(Context context, boolean firstRun) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean("contact_first_run", firstRun);
        editor.commit();
    }
}
