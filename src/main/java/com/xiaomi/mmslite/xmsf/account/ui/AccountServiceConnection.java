/*
 * Binds the activating fragment to the task service. On connect it stores the service taken from
 * the binder and applies the fragment's resumed state as the notification switch. On disconnect it
 * drops the reference, so any code using taskService must null-check it.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.xiaomi.mmslite.xmsf.account.MiCloudTaskBinder;

class AccountServiceConnection implements ServiceConnection {
    final ActivatingFragment owner;

    AccountServiceConnection(ActivatingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        if (owner.taskService != null) {
            owner.taskService = null;
        }
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        // The cast means this connection only works with a service whose binder is a
        // MiCloudTaskBinder; any other binder throws ClassCastException.
        owner.taskService = ((MiCloudTaskBinder) binder)
                .getService();
        owner.taskService.setNotificationEnabled(owner.resumed);
    }
}
