/*
 * Handles the outcome of a definition check started by UpdateCheckRunnable. Cancellation or an
 * empty result ends the cycle by clearing updating. A non-empty result starts a download through
 * the service's update manager.
 */
package com.miui.antispam.firewall.tecent.engine;

import tmsdk.common.module.update.CheckResult;
import tmsdk.common.module.update.ICheckListener;

class UpdateCheckListener implements ICheckListener {
    final UpdateCheckRunnable owner;

    UpdateCheckListener(UpdateCheckRunnable runnable) {
        this.owner = runnable;
    }

    @Override
    public void onCheckEvent(int event) {
    }

    @Override
    public void onCheckStarted() {
    }

    @Override
    public void onCheckCanceled() {
        this.owner.service.updating = false;
    }

    @Override
    public void onCheckFinished(CheckResult result) {
        // A null result, null list and empty list all end the cycle here. Otherwise updating stays
        // set until SmsFilterUpdateListener reports cancel or finish.
        if (result == null || result.mUpdateInfoList == null || result.mUpdateInfoList.size() == 0) {
            this.owner.service.updating = false;
        } else {
            this.owner.service.updateManager.update(result.mUpdateInfoList, new SmsFilterUpdateListener(this));
        }
    }
}
