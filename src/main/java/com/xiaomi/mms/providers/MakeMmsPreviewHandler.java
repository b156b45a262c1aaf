/*
 * Handler that runs MakeMmsPreviewService work on the given Looper's thread, choosing the step by
 * message code.
 */
package com.xiaomi.mms.providers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MakeMmsPreviewHandler extends Handler {
    final MakeMmsPreviewService service;

    MakeMmsPreviewHandler(MakeMmsPreviewService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        // Code 1 calls processPreview and code 2 calls finishPreview; any other code does nothing.
        switch (msg.what) {
        case 1:
            service.processPreview();
            break;
        case 2:
            service.finishPreview();
            break;
        }
    }
}
