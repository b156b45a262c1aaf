/*
 * Shows and hides a progress dialog for the blacklist screen on the thread whose looper the
 * handler was created on, so a worker thread can drive it by messages. Message 1 creates the
 * dialog if needed and shows it, not cancelable, with msg.obj as its title; message 3 dismisses it
 * and drops the reference.
 */
package com.miui.antispam.firewall.transfer;

import android.os.Handler;
import android.os.Message;

class BlackListProgressHandler extends Handler {
    private ixtavex.android.app.TypedValueFactory progressDialog;
    final BlackListActivity activity;

    BlackListProgressHandler(BlackListActivity activity) {
        super();
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (progressDialog == null) {
                    progressDialog = new ixtavex.android.app.TypedValueFactory(activity);
                }
                progressDialog.setProgressStyle(0);
                progressDialog.setCancelable(false);
                progressDialog.setTitle(msg.obj.toString());
                progressDialog.show();
                return;
            case 3:
                progressDialog.dismiss();
                progressDialog = null;
                return;
            default:
                return;
        }
    }
}
