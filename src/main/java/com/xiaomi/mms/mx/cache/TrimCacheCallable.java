/*
 * Trims a disk cache to its size limit and rebuilds it when needsRebuild says so. It holds the
 * cache's monitor throughout, so no other code synchronized on the same cache can interleave.
 */
package com.xiaomi.mms.mx.cache;

import java.io.IOException;
import java.util.concurrent.Callable;

class TrimCacheCallable implements Callable<Void> {
    final DiskCache diskCache;

    TrimCacheCallable(DiskCache diskCache) {
        this.diskCache = diskCache;
    }

    @Override
    public Void call() throws IOException {
        synchronized (this.diskCache) {
            // Nothing to do once the cache has been closed
            if (this.diskCache.writer != null) {
                this.diskCache.trimToSize();
                if (this.diskCache.needsRebuild()) {
                    this.diskCache.rebuild();
                    // opCount restarts at zero after a rebuild; any IOException propagates out of
                    // call.
                    this.diskCache.opCount = 0;
                }
            }
        }
        return null;
    }
}
