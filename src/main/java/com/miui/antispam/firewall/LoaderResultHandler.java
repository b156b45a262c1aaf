/*
 * Main-thread handler that takes a finished lookup, writes its name and tag into the row views,
 * and returns the holder to the session's pool. It then calls requestLoading so the session can
 * start its next lookup.
 */
package com.miui.antispam.firewall;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

class LoaderResultHandler extends Handler {
    final FirewallSession host;

    LoaderResultHandler(FirewallSession session) {
        host = session;
    }

    @Override
    public void handleMessage(Message msg) {
        // The holder and the pool are handled while holding the lock on the session's
        // mPendingRequests.
        synchronized (host.mPendingRequests) {
            ItemHolder info = (ItemHolder) msg.obj;
            // When a view is null or a result is empty, that row text is left unchanged.
            if (!(info.nameView == null || TextUtils.isEmpty(info.name))) {
                info.nameView.setText(info.name);
            }
            if (!(info.mNumberView == null || TextUtils.isEmpty(info.tag))) {
                info.mNumberView.setText(info.tag);
            }
            host.mRequestPool.release(info);
        }
        host.requestLoading();
    }
}
