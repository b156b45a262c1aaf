/*
 * Removes one registered callback from ActivateService.eventCallbacks when its remote process
 * dies, holding that collection's lock while it does so.
 */
package com.xiaomi.mmslite.xmsf.account;

import android.os.IBinder;

import com.xiaomi.mms.utils.log.LogHelper;

class BinderDeathWatcher implements IBinder.DeathRecipient {
    final ActivateService activateService;
    private ActivateRequest remoteObj;

    BinderDeathWatcher(ActivateService activateService) {
        this.activateService = activateService;
    }

    @Override
    public void binderDied() {
        LogHelper.warn("ActivateService", "binder died, remote obj:" + this.remoteObj);
        synchronized (this.activateService.eventCallbacks) {
            this.activateService.eventCallbacks.remove(this.remoteObj);
        }
    }

    /**
     * This must be called before the binder dies; otherwise binderDied passes null to remove.
     */
    public void setRemoteObj(ActivateRequest remoteObj) {
        this.remoteObj = remoteObj;
    }
}
