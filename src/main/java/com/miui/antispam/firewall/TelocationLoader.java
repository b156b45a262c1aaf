/*
 * Worker thread that looks up the name and tag for one queued ItemHolder at a time and stores the
 * results in FirewallSession's static caches. It then posts the filled holder to the session's
 * handler unless the session is paused. The thread must be started before enqueue, because
 * getLooper has no looper to return until the thread runs.
 */
package com.miui.antispam.firewall;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

class TelocationLoader extends HandlerThread implements Handler.Callback {
    final FirewallSession host;
    private Handler mLoaderThreadHandler = null;

    public TelocationLoader(FirewallSession holder) {
        super("TelocationLoader");
        host = holder;
    }

    public void enqueue(ItemHolder info) {
        // The handler is created on the first enqueue, once the looper exists.
        if (mLoaderThreadHandler == null) {
            mLoaderThreadHandler = new Handler(getLooper(), this);
        }
        mLoaderThreadHandler.obtainMessage(0, info).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        ItemHolder info = (ItemHolder) msg.obj;
        // The lookup flag is reset to false first and set to true only if a name or a tag is
        // found.
        FirewallSession.sHasLookupInfo.put(info.number, false);
        Pair<String, String> temp = MessageTextUtils.lookupNameAndTag(host.mContext, info.number);
        info.name = (String) temp.first;
        info.tag = (String) temp.second;
        if (!TextUtils.isEmpty(info.name)) {
            FirewallSession.sNameCache.put(info.number, info.name);
            FirewallSession.sHasLookupInfo.put(info.number, true);
        }
        if (!TextUtils.isEmpty(info.tag)) {
            // A found tag is prefixed with " | ", so "Spam" becomes " | Spam" in both the holder
            // and the cache.
            info.tag = " | " + info.tag;
            FirewallSession.sTagCache.put(info.number, info.tag);
            FirewallSession.sHasLookupInfo.put(info.number, true);
        }
        // While the session is paused, results go only into the caches and the holder is not sent
        // on to the session's handler.
        if (!host.mPaused) {
            host.mHandler.obtainMessage(0, info).sendToTarget();
        }
        return true;
    }
}
