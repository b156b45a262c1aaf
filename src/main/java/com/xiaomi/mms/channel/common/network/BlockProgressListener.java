package com.xiaomi.mms.channel.common.network;

/**
 * Reports the progress of one block of a resumable upload as progress of the whole file.
 */
final class BlockProgressListener implements UploadCallback {
    final FileUploader uploader;
    final long startOffset;

    BlockProgressListener(FileUploader uploader, long startOffset) {
        this.uploader = uploader;
        this.startOffset = startOffset;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(long progress) {
        uploader.mCallback.onProgress(startOffset + progress);
    }

    @Override
    public void onFailed() {
    }

    @Override
    public void onCompleted() {
    }
}
