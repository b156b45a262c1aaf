/*
 * Finishes the RemoveBlacklist activity when its dialog is cancelled, so the screen closes without
 * removing any numbers.
 */
package com.miui.antispam.firewall;

import android.content.DialogInterface;

class RemoveBlacklistCancelListener implements DialogInterface.OnCancelListener {
    final RemoveBlacklist activity;

    RemoveBlacklistCancelListener(RemoveBlacklist removeBlacklist) {
        activity = removeBlacklist;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
