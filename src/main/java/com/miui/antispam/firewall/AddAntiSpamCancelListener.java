/*
 * Dialog button listener that closes the AddAntiSpam activity on a click, whichever button index
 * arrives.
 */
package com.miui.antispam.firewall;

import android.content.DialogInterface;

class AddAntiSpamCancelListener implements DialogInterface.OnClickListener {
    final AddAntiSpam activity;

    AddAntiSpamCancelListener(AddAntiSpam addAntiSpam) {
        activity = addAntiSpam;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
