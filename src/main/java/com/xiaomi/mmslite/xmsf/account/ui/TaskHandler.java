/*
 * Handler for the activating fragment in which message code 1 triggers a status check; other codes
 * are ignored.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.os.Handler;
import android.os.Message;

class TaskHandler extends Handler {
    final ActivatingFragment owner;

    TaskHandler(ActivatingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                owner.scheduleStatusCheck();
        }
    }
}
