/*
 * Callbacks through which a download reports completion, failure, progress and cancellation.
 */
package com.xiaomi.mms.gray.utils;

public interface DownloadListener {
    void onSuccess(String path);

    void onFailed();

    void onProgress(long current, long total);

    void onCanceled();
}
