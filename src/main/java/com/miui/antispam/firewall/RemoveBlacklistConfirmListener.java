/*
 * Dialog button listener for removing blacklisted numbers. A click on any button it is attached to
 * starts the activity's remove task.
 */
package com.miui.antispam.firewall;

import android.content.DialogInterface;

class RemoveBlacklistConfirmListener implements DialogInterface.OnClickListener {
    final RemoveBlacklist activity;

    RemoveBlacklistConfirmListener(RemoveBlacklist removeBlacklist) {
        activity = removeBlacklist;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startRemoveTask();
    }
}
