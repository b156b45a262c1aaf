/*
 * IntentService that drives the cache's lifetime through two intent actions. The start action
 * re-enables the cache and loads the file in the background, and the stop action saves it in the
 * background. Destroying the service also saves in the background. Low memory saves synchronously,
 * empties the map under the class lock and disables the cache.
 */
package com.xiaomi.mms.data;

import android.app.IntentService;
import android.content.Intent;

import com.xiaomi.mms.utils.log.LogHelper;

public class MxIdCache$MxIdCacheService extends IntentService {
    public MxIdCache$MxIdCacheService() {
        super("MxIdCacheService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if("com.xiaomi.mms.data.ACTION_START_MX_ID_CACHE_SERVICE".equals(action)) {
            LogHelper.d("MxIdCache", "start mx id cache service");
            MxIdCache.disabled = false;
            MxIdCache.loadCacheAsync(this);
        } else if("com.xiaomi.mms.data.ACTION_STOP_MX_ID_CACHE_SERVICE".equals(action)) {
            LogHelper.d("MxIdCache", "stop cached mx ids");
            MxIdCache.saveCacheAsync(this);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MxIdCache.saveCacheAsync(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Saved before the map is cleared below, so no id learned since the last save is lost.
        MxIdCache.saveCacheFile(this);
        synchronized(MxIdCache.class) {
            MxIdCache.map.clear();
        }

        // While this flag is set, loadCacheAsync and saveCacheAsync do nothing until a start
        // action clears it.
        MxIdCache.disabled = true;
    }
}
