package com.miui.antispam.firewall;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs each queued merge request of the service on the service's thread.
 */
class MergeHandler extends Handler {
    final FirewallMergeService service;

    MergeHandler(FirewallMergeService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        service.handleIntent((Intent) msg.obj, msg.arg1);
    }
}
