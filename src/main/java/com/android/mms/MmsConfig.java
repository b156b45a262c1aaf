package com.android.mms;

import com.miui.mmslite.R;

/**
 * The app's messaging configuration.
 */
public class MmsConfig {
    /** Whether the app sends and receives MMS. */
    public static boolean getMmsEnabled() {
        return MmsApp.getApplication().getResources().getBoolean(R.bool.config_mms_enabled);
    }
}
