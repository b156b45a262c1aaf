/*
 * Downloads an emoji archive over HTTP, unpacks it into the emoji storage directory and records
 * completion in shared preferences, so later broadcasts skip the work. onReceive starts a job only
 * when the network is connected, no download is in progress and the stored flag is unset. It then
 * hands a Runnable to TaskExecutor, which writes the zip, extracts it, deletes it and sets the
 * flag through MmsPreferenceManager.
 */
package com.android.mms.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miui.storage.StoragePaths;
import com.xiaomi.common.library.TaskExecutor;
import com.xiaomi.mms.channel.common.network.HttpRequester;
import com.xiaomi.mms.utils.log.LogHelper;
import miui.zip.ZipUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class EmojiDownloadReceiver extends BroadcastReceiver {
    private static final String TAG = "EmojiDownloadReceiver";
    private static final String sUrl = "http://downloads.example/res/c4bbcd3/messageupload/resource/emoji.zip";
    private static final String sEmojiFileName = "emoji.zip";
    /**
     * Resolved once at class load; the zip is written inside the same directory it is later
     * extracted into.
     */
    static final String sDownloadEmojiPath = StoragePaths.getEmojiPath() + File.separator + sEmojiFileName;
    private static final int RETRY_DOWNLOAD_TIMES = 5;
    /**
     * Guards against overlapping downloads: compareAndSet lets only one caller switch it from
     * false to true.
     */
    AtomicBoolean isDownloading = new AtomicBoolean(false);
    @Override
    public void onReceive(final Context context, Intent intent) {
        if (HttpRequester.isNetworkConnected(context) && isDownloading.compareAndSet(false, true)
                && !MmsPreferenceManager.getEmojiDownloadFlag(context)) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Retry failed downloads; a missing target file ends the attempts at once
                    for (int i = 0; i < RETRY_DOWNLOAD_TIMES; i++) {
                        try {
                            File emojiFile = new File(sDownloadEmojiPath);
                            // Each attempt opens a new FileOutputStream, which truncates any
                            // leftover zip; the boolean result alone picks between
                            // extract-and-finish or delete-and-retry.
                            if (HttpRequester.downloadFile(sUrl, new FileOutputStream(sDownloadEmojiPath), context)) {
                                ZipUtils.unzipAll(sDownloadEmojiPath, StoragePaths.getEmojiPath());
                                emojiFile.delete();
                                // While this stays true, onReceive starts no further download.
                                MmsPreferenceManager.setEmojiDownloadFlag(context, true);
                                break;
                            } else {
                                emojiFile.delete();
                            }
                        } catch (FileNotFoundException e) {
                            LogHelper.error(TAG, "download " + sEmojiFileName +
                                    " to " + sDownloadEmojiPath + " failed : " + e);
                            break;
                        }
                    }
                    // Reached after a success, after five failed attempts or after a
                    // FileNotFoundException, so a later broadcast can try again.
                    isDownloading.set(false);
                }
            }, 2);
        }
    }
}
