/*
 * Opens one private preferences file with the multi-process flag, which makes the platform reload
 * it when another process has changed it.
 */
package com.miui.cloudservice.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Manage the preferences for writing and reading.
 */
public class CloudPreferences {
    public static SharedPreferences getCloudPreferences(Context context) {
        return context.getSharedPreferences("com.miui.mmslite_cloudservice_preferences",
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS
        );
    }
}
