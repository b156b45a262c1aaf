/*
 * Measures the wall-clock time from construction to the call of logIfSlow and logs an error for
 * slow operations.
 */
package com.xiaomi.mms.providers;

import android.util.Log;

public class SlowOperationTimer {
    private long mStartTime;
    private String operationName;

    public SlowOperationTimer(String operationName) {
        super();
        this.mStartTime = System.currentTimeMillis();
        this.operationName = operationName;
    }

    public void logIfSlow() {
        long period = System.currentTimeMillis() - mStartTime;
        final int BEGIN_TIME_MS = 100;
        final int TAKE_TIME_MS = 100;
        // The test amounts to period >= 200 ms. For example, 250 ms logs "takes over 250 ms" and
        // 150 ms logs nothing.
        if (period - BEGIN_TIME_MS >= TAKE_TIME_MS) {
            Log.e(SelectionUtils.TAG, String.format("Operation %s takes over %d ms.", operationName, period));
        }
    }
}
