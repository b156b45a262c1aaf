/*
 * Fetches hot-module (banner) JSON for hot category 0 through the provider's prepare and execute
 * steps. On success it stores the response body in the cache table under the hot-modules key. It
 * then notifies observers of the banner URI so they reload from the cache.
 */
package com.miui.yellowpage.providers.yellowpage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.miui.yellowpage.service.ContentCache;
import com.miui.yellowpage.service.YellowPageUrls;

import mifx.miui.provider.yellowpage.YellowPageUris;
import mifx.miui.provider.yellowpage.request.JsonRequest;
import mifx.miui.provider.yellowpage.utils.YellowPageLog;

class BannerFetchTask implements Runnable {
    
    final YellowPageProvider provider;
    final SQLiteDatabase db;
    final Context context;
    
    BannerFetchTask(YellowPageProvider provider, SQLiteDatabase db, Context context) {
        this.provider = provider;
        this.db = db;
        this.context = context;
    }
    
    @Override
    public void run() {
        String hotModulesUrl = YellowPageUrls.hotModulesUrl();
        JsonRequest request = new JsonRequest(provider.getContext(), hotModulesUrl);
        request.addParam("hotCatId", "0");
        // The provider prepares the request before executing it; the parameter added above is set
        // before both steps.
        provider.prepareRequest(request);
        provider.executeRequest(request);
        // Status 0 is taken as success; any other status leaves the cached row as it was and sends
        // no change notification.
        if (request.getStatus() == 0) {
            String content = request.getResponse();
            YellowPageLog.debug("YellowPageProvider", "[retrieveBannerData] json length:" + content.length());
            ContentValues cv = new ContentValues();
            cv.put("cache_key", ContentCache.hotModulesKey);
            cv.put("content", content);
            // SQLite replace inserts the row, or deletes a conflicting row under the table's
            // constraints and inserts this one.
            db.replace("cache", null, cv);
            // The notification follows the write, so an observer that queries on change reads the
            // new content.
            context.getContentResolver().notifyChange(YellowPageUris.BANNER_URI, null);
            YellowPageLog.debug("YellowPageProvider", "notify banner data change");
        }
    }
}
