package com.xiaomi.mms.channel.common.network;

/**
 * Progress of one upload; onProgress gets the bytes sent so far.
 */
public interface UploadCallback {
    void onStart();

    void onProgress(long progress);

    void onFailed();

    void onCompleted();
}
