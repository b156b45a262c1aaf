/*
 * Dialog button listener that only finishes the RemoveBlacklist activity, whichever button was
 * pressed, and leaves the blacklist unchanged.
 */
package com.miui.antispam.firewall;

import android.content.DialogInterface;

class RemoveBlacklistFinishListener implements DialogInterface.OnClickListener {
    final RemoveBlacklist activity;

    RemoveBlacklistFinishListener(RemoveBlacklist removeBlacklist) {
        activity = removeBlacklist;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
