/*
 * Receives callbacks for a definition download started by UpdateCheckListener. Only the cancel and
 * finish callbacks act, and both clear the service's updating flag. Finish also restarts
 * FilterService with setIncomingSmsFilter so the new data is applied.
 */
package com.miui.antispam.firewall.tecent.engine;

import app.util.IntentUtil;

import android.content.Intent;

import tmsdk.common.module.update.IUpdateListener;
import tmsdk.common.module.update.UpdateInfo;

class SmsFilterUpdateListener implements IUpdateListener {
    final UpdateCheckListener checkListener;

    SmsFilterUpdateListener(UpdateCheckListener listener) {
        this.checkListener = listener;
    }

    @Override
    public void onUpdateEvent(UpdateInfo info, int event) {
    }

    @Override
    public void onUpdateStarted() {
    }

    @Override
    public void onProgressChanged(UpdateInfo info, int progress) {
    }

    @Override
    public void onUpdateCanceled() {
        // A canceled download ends the cycle, letting a later startUpdateCheck start again.
        this.checkListener.owner.service.updating = false;
    }

    @Override
    public void onUpdateFinished() {
        Intent i = new Intent(this.checkListener.owner.service, FilterService.class);
        i.setAction("setIncomingSmsFilter");
        // The reapply goes through onStartCommand and the main-looper handler rather than running
        // on this callback's thread.
        this.checkListener.owner.service.startService(IntentUtil.processPackageScope(this.checkListener.owner.service, i));
        this.checkListener.owner.service.updating = false;
    }
}
