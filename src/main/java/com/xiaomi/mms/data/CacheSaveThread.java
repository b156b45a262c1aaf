/*
 * Background thread that writes the cache file only when MxIdCache.dirty is set. It then clears
 * savePending so that saveCacheAsync can start another save.
 */
package com.xiaomi.mms.data;

import android.content.Context;

final class CacheSaveThread extends Thread {
    final Context context;

    CacheSaveThread(Context ctx) {
        this.context = ctx;
    }

    @Override
    public void run() {
        if(MxIdCache.dirty) {
            MxIdCache.saveCacheFile(this.context);
            MxIdCache.dirty = false;
        }
        MxIdCache.savePending = false;

    }
}
