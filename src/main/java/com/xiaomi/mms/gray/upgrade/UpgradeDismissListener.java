/*
 * Click handler for the decline button of an upgrade prompt: when the update is forced and its
 * release time has passed, it finishes the activity and kills the process, then reports the cancel
 * to the controller and closes the prompt.
 */
package com.xiaomi.mms.gray.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.os.Process;
import android.view.View;

import com.xiaomi.channel.base.util.TimeUtils;

class UpgradeDismissListener implements View.OnClickListener {

    final UpgradeController manager;
    final Activity activity;
    final Dialog dialog;

    UpgradeDismissListener(UpgradeController manager, Activity activity, Dialog dialog) {
        this.manager = manager;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // A forced update whose release time is still in the future can be skipped like an
        // optional one.
        if (manager.mForceUpdate && manager.mReleaseTime <= TimeUtils.currentTimeMillis()) {
            // a due forced update cannot be skipped, so leave the app
            activity.finish();
            Process.killProcess(Process.myPid());
        }
        manager.onUpdateCanceled();
        dialog.dismiss();
    }
}
