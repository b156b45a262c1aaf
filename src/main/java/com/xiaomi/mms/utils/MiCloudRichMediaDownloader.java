/*
 * Downloads a cloud rich-media file by id into a local file through MiCloudRichMediaManager,
 * acting as the push-session user of the given SIM. Both public overloads lead to
 * downloadWithRetry, which builds a new manager through createManager on each attempt. After an
 * invalid-token failure it invalidates the cached token so that the next attempt fetches another.
 * Failures are logged and not thrown, and both methods return nothing.
 */
package com.xiaomi.mms.utils;

import android.text.TextUtils;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.mms.app.cache.DisplayConfig;
import com.xiaomi.mms.net.exception.InvalidTokenException;
import com.xiaomi.mms.net.exception.ServerErrorException;
import com.xiaomi.mms.transaction.AuthTokenHelper;
import com.xiaomi.mms.transaction.PushSession;
import com.xiaomi.mms.utils.log.LogHelper;

import java.io.File;
import java.io.IOException;

import miui.net.micloudrichmedia.MiCloudRichMediaManager;
import miui.net.micloudrichmedia.MiCloudRichMediaManager.TransmissionProgress;

public class MiCloudRichMediaDownloader {
    /**
     * Makes at most four attempts (i runs from 0 to 3) and stops after any attempt that leaves
     * shouldRetry at 0. Once an invalid token sets it to 1, later server errors, I/O errors or a
     * missing manager leave it at 1, so the loop goes on until the attempts run out.
     */
    private static void downloadWithRetry(String fileId, File targetFile, int simId, String targetLocation, String ownerInfo,
            TransmissionProgress progress) {
        // Only an invalid token leads to another attempt
        for (int i = 0, shouldRetry = 0; i <= 3; i++) {
            MiCloudRichMediaManager richMediaManager = createManager(simId, progress);
            if (richMediaManager != null) {
                try {
                    // A non-empty targetLocation selects the overload that also passes ownerInfo;
                    // the progress overload always passes null here.
                    if (!TextUtils.isEmpty(targetLocation)) {
                        RichMediaDownloadUtils.download(richMediaManager, fileId, targetFile, targetLocation, ownerInfo);
                    } else {
                        RichMediaDownloadUtils.download(richMediaManager, fileId, targetFile);
                    }
                    shouldRetry = 0;
                } catch (InvalidTokenException e) {
                    shouldRetry = 1;
                    // Invalidating this SIM user's token makes getAuthToken on the next pass come
                    // up with a fresh one or none.
                    AuthTokenHelper.invalidateAuthToken(DisplayConfig.getApplication(), (PushSession.getInstance(DisplayConfig.getApplication()).getUserId(simId)));
                    LogHelper.debug("MiCloudRichMediaManager", "fail to download file, " + "InvalidTokenException ", e);
                } catch (ServerErrorException e2) {
                    LogHelper.debug("MiCloudRichMediaManager", "fail to download file, " + "ServerErrorException ", e2);
                } catch (IOException e3) {
                    LogHelper.debug("MiCloudRichMediaManager", "fail to download file, " + "IOException", e3);
                }
            }
            if (shouldRetry == 0) {
                return;
            }
        }
    }

    public static void download(String fileId, File targetFile, int simId, TransmissionProgress progress) {
        downloadWithRetry(fileId, targetFile, simId, null, null, progress);
    }

    public static void download(String fileId, File targetFile, int simId, String targetLocation, String ownerInfo) {
        downloadWithRetry(fileId, targetFile, simId, targetLocation, ownerInfo, null);
    }

    /**
     * Returns null when the SIM has no push user id or no auth token, and the caller then skips
     * the attempt for that pass.
     */
    private static MiCloudRichMediaManager createManager(int simId, TransmissionProgress progress) {
        MiCloudRichMediaManager manager = null;
        String userId = PushSession.getInstance(DisplayConfig.getApplication()).getUserId(simId);
        if (!TextUtils.isEmpty(userId)) {
            ExtendedAuthToken authToken = AuthTokenHelper.getAuthToken(DisplayConfig.getApplication(), simId);
            if (authToken != null) {
                manager = new MiCloudRichMediaManager(DisplayConfig.getApplication(), userId, authToken,
                        "http://files.service.example/v2/file/user/%s", progress);
            }
        }
        return manager;
    }
}
