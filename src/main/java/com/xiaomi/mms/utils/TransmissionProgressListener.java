package com.xiaomi.mms.utils;

import android.content.Context;

import com.xiaomi.mms.utils.log.LogHelper;

import miui.net.micloudrichmedia.MiCloudRichMediaManager.TransmissionProgress;

/**
 * Follows the transfer of one Mi-talk attachment to or from the rich media server in the log.
 */
public class TransmissionProgressListener implements TransmissionProgress {
    private static final String TAG = "TransmissionProgress";
    private final long mAttachmentId;

    public TransmissionProgressListener(Context context, long attachmentId) {
        mAttachmentId = attachmentId;
    }

    @Override
    public void onStart() {
        LogHelper.verbose(TAG, "attachment " + mAttachmentId + " started");
    }

    @Override
    public void onDownloaded(int downloaded) {
        LogHelper.verbose(TAG, "attachment " + mAttachmentId + ": " + downloaded + " bytes down");
    }

    @Override
    public void onUploaded(int uploaded) {
        LogHelper.verbose(TAG, "attachment " + mAttachmentId + ": " + uploaded + " bytes up");
    }

    @Override
    public void onCompleted() {
        LogHelper.verbose(TAG, "attachment " + mAttachmentId + " done");
    }

    @Override
    public void onFailed() {
        LogHelper.warn(TAG, "attachment " + mAttachmentId + " failed");
    }
}
