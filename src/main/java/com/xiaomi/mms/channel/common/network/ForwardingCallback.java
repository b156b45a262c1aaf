/*
 * Wraps an UploadCallback for a single-request upload so progress reaches the caller, while start,
 * failure and completion stay with the uploader.
 */
package com.xiaomi.mms.channel.common.network;

/**
 * UploadCallback that forwards only progress updates to the delegate
 */
final class ForwardingCallback implements UploadCallback {
    final UploadCallback delegate;

    ForwardingCallback(UploadCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onProgress(long progress) {
        delegate.onProgress(progress);
    }

    @Override
    public void onFailed() {
    }

    @Override
    public void onCompleted() {
    }
}
