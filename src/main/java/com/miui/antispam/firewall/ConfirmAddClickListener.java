package com.miui.antispam.firewall;

import android.content.DialogInterface;

/**
 * The confirmed import of the numbers the activity was given.
 */
class ConfirmAddClickListener implements DialogInterface.OnClickListener {
    final AddAntiSpam activity;

    ConfirmAddClickListener(AddAntiSpam activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.importNumbers(activity.mNumbers);
    }
}
