/*
 * Runs activation work on the looper it is given, for an ActivateService. Message 7 carries an
 * Integer in obj, which is passed to uploadDevSettings only when CommonUtils reports the cloud
 * service absent.
 */
package com.xiaomi.mmslite.xmsf.account;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.xiaomi.mms.utils.log.LogHelper;

import mifx.miui.util.CommonUtils;

class ActivateServiceHandler extends Handler {
    final ActivateService service;

    public ActivateServiceHandler(ActivateService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 7:
                LogHelper.verbose("ActivateService", "mWorkHandler handles MSG_START_ACTIVATE_TASK");
                // When this check passes, msg.obj must be a non-null Integer or the cast and
                // unboxing throw; any other what code just goes to the base handler.
                if (CommonUtils.isCloudServiceAbsent(this.service)) {
                    this.service.uploadDevSettings(((Integer) msg.obj).intValue());
                    break;
                }
                break;
        }
        super.handleMessage(msg);
    }
}
