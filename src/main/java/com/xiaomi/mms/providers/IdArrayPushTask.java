/*
 * Pushes each id from the array onto the service's shared id stack in array order, then sends
 * message 1 to the service's handler once.
 */
package com.xiaomi.mms.providers;

class IdArrayPushTask implements Runnable {
    final long[] mIds;
    final MakeMmsPreviewService mService;

    IdArrayPushTask(MakeMmsPreviewService service, long[] ids) {
        mService = service;
        mIds = ids;
    }

    @Override
    public void run() {
        int len = mIds.length;
        for (int i = 0; i < len; i++) {
            mService.mIdStack.push(mIds[i]);
        }
        mService.mHandler.sendEmptyMessage(1);
    }
};
