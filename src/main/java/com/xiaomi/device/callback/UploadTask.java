package com.xiaomi.device.callback;

import android.util.Log;

import com.xiaomi.device.Task;

/**
 * Sends one payload. The code names no server for it, so nothing is sent: the upload is reported
 * as failed and the records stay stored.
 */
public class UploadTask implements Task {
    private final String payload;
    private final StateListener listener;

    public UploadTask(String payload, StateListener listener) {
        this.payload = payload;
        this.listener = listener;
    }

    public void execute() {
        Log.i("MI_STAT", "no upload server, kept: " + payload);
        listener.onStateChanged(false);
    }
}
