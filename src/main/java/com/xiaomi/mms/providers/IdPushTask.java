/*
 * Pushes one id onto the service's shared id stack, then sends message 1 to its handler; the cast
 * throws if the id isn't a Long.
 */
package com.xiaomi.mms.providers;

class IdPushTask implements Runnable {
    final Object mId;
    final MakeMmsPreviewService mService;

    IdPushTask(MakeMmsPreviewService service, Object id) {
        mService = service;
        mId = id;
    }

    @Override
    public void run() {
        mService.mIdStack.push((Long) mId);
        mService.mHandler.sendEmptyMessage(1);
    }
};
