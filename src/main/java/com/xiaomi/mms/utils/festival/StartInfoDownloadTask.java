/*
 * Downloads the festival list from the server, at most once a day, and limits retries to one per
 * hour. It first checks a version number and fetches the full list only when the server's version
 * is newer. It then downloads images, saves the list and clears the FestivalStartUtils cache, in
 * that order. After a successful round it records the version and the time, and unregisters
 * FestivalStartInfoReceiver, which stops further triggers.
 */
package com.xiaomi.mms.utils.festival;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.mms.net.ApiRequests;
import com.xiaomi.mms.net.ResponseParser;
import mifx.miui.net.exception.InvalidResponseException;
import com.xiaomi.mms.utils.log.LogHelper;

import java.io.IOException;
import java.util.List;

class StartInfoDownloadTask implements Runnable {
    final Context context;
    final FestivalStartInfoReceiver receiver;
    final SharedPreferences sharedPreferences;

    StartInfoDownloadTask(FestivalStartInfoReceiver festivalStartInfoReceiver, SharedPreferences sharedPreferences, Context context) {
        this.receiver = festivalStartInfoReceiver;
        this.sharedPreferences = sharedPreferences;
        this.context = context;
    }

    @Override
    public void run() {
        long lastDownloadTime = this.sharedPreferences.getLong("festival_last_startinfo_download_time", 0);
        long lastTryDownloadTime = this.sharedPreferences.getLong("festival_last_startinfo_try_download_time", 0);
        long current = System.currentTimeMillis();
        // 86400000 ms is a day and 3600000 ms an hour; both gates must pass.
        if (current - 86400000 > lastDownloadTime && current - 3600000 > lastTryDownloadTime) {
            // The attempt time is saved before any network call, so a request that throws still
            // blocks retries for an hour.
            this.sharedPreferences.edit().putLong("festival_last_startinfo_try_download_time", current).commit();
            try {
                long lastVersion = this.sharedPreferences.getLong("festival_last_startinfo_version", 0);
                long currentVersion = ResponseParser.parseIntData(ApiRequests.getFestivalVersionRequest());
                if (currentVersion > lastVersion) {
                    List<FestivalStartInfo> activities = ResponseParser.parseFestivalList(ApiRequests.getFestivalStartInfoRequest());
                    if (activities != null && activities.size() > 0) {
                        // Images come first so localPath is set before saveStartInfos stores it,
                        // and clearCache comes last so the next lookup reads the new data.
                        FestivalStartUtils.downloadImages(this.context, activities);
                        FestivalStartUtils.saveStartInfos(activities);
                        FestivalStartUtils.clearCache();
                    }
                }
                SharedPreferences.Editor editor = this.sharedPreferences.edit();
                // Stored even when the list came back empty, so a list is fetched again only once
                // the server version rises above this value.
                editor.putLong("festival_last_startinfo_version", currentVersion);
                editor.putLong("festival_last_startinfo_download_time", current);
                editor.commit();
                FestivalStartInfoReceiver.unregister(this.context);
            } catch (InvalidResponseException e) {
                LogHelper.error(e);
            } catch (IOException e2) {
                LogHelper.error(e2);
            }
        }
    }
}
