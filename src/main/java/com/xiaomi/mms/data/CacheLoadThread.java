/*
 * Background thread that loads the cache file, then sets MxIdCache.loadState to 2 to mark loading
 * as finished.
 */
package com.xiaomi.mms.data;

import android.content.Context;

final class CacheLoadThread extends Thread {
    final Context context;

    CacheLoadThread(Context ctx) {
        this.context = ctx;
    }

    @Override
    public void run() {
        MxIdCache.loadCacheFile(this.context);
        MxIdCache.loadState = 2;
    }
}
