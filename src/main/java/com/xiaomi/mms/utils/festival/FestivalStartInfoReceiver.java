/*
 * Listens for connectivity changes and for the app's own start-info update broadcast, and on each
 * one, if a network is available, starts a StartInfoDownloadTask. register only acts when the last
 * successful download is more than a day old, and keeps a single shared instance. It then posts
 * the update broadcast, so a download is tried without waiting for a network change.
 * StartInfoDownloadTask calls unregister once a download round has succeeded.
 */
package com.xiaomi.mms.utils.festival;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.android.mms.util.MmsPreferenceManager;
import com.xiaomi.common.library.TaskExecutor;
import mifx.miui.util.CommonUtils;

public class FestivalStartInfoReceiver extends BroadcastReceiver {
    public static FestivalStartInfoReceiver instance = null;

    public static void register(Context context) {
        // 86400000 ms is one day.
        if (System.currentTimeMillis() - 86400000 > MmsPreferenceManager.getMmsSharedPreferences(context).getLong("festival_last_startinfo_download_time", 0)) {
            // The string literal is interned, so register and unregister lock the same object and
            // cannot both change instance at once.
            synchronized ("FestivalStartInfoDownloadReceiver") {
                if (instance == null) {
                    instance = new FestivalStartInfoReceiver();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                    filter.addAction("com.miui.mmslite.intent.action.startinfo.UPDATE");
                    context.registerReceiver(instance, filter);
                }
            }
            // Posted even when the receiver was already registered, which triggers onReceive
            // again.
            FestivalStartUtils.postUpdateBroadcast();
        }
    }

    public static void unregister(Context context) {
        synchronized ("FestivalStartInfoDownloadReceiver") {
            if (instance != null) {
                context.unregisterReceiver(instance);
                instance = null;
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sp = MmsPreferenceManager.getMmsSharedPreferences(context);
        // Without a network nothing is queued; the next connectivity broadcast tries again.
        if (CommonUtils.isNetworkAvailable(context)) {
            TaskExecutor.submit(new StartInfoDownloadTask(this, sp, context), 2);
        }
    }
}
