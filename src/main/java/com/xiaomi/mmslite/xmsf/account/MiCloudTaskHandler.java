/*
 * Runs MiCloudTaskService work one message at a time on the given looper, mapping what codes 1, 2
 * and 3 to activation, find-device enabling and user info queries, each with its Intent in obj.
 */
package com.xiaomi.mmslite.xmsf.account;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MiCloudTaskHandler extends Handler {
    final MiCloudTaskService service;

    MiCloudTaskHandler(MiCloudTaskService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        // working is true around the call, so the stopIfIdle check afterwards sees this message as
        // finished; unknown codes still trigger that check.
        this.service.working = true;
        switch (msg.what) {
            case 1:
                this.service.handleActivation((Intent) msg.obj);
                break;
            case 2:
                this.service.handleEnableFindDevice((Intent) msg.obj);
                break;
            case 3:
                this.service.handleQueryUserInfo((Intent) msg.obj);
                break;
        }
        this.service.working = false;
        this.service.stopIfIdle();
    }
}
