/*
 * Receives the SMS-sent broadcast, stores its result code and counts down a latch, so a waiting
 * thread can read the outcome through getResult.
 */
package com.xiaomi.mmslite.xmsf.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

public class SmsSentReceiver extends BroadcastReceiver {

    private volatile CountDownLatch latch;
    private volatile int result;

    @Override
    public void onReceive(Context context, Intent intent) {
        result = getResultCode();
        Log.d("SmsBroadcastReceiver", "sms sent, result:" + result);
        // setLatch must have been called before a broadcast arrives, because the latch is counted
        // down unconditionally.
        latch.countDown();
    }

    public void setLatch(CountDownLatch latch) {
        this.latch = latch;
    }

    public int getResult() {
        return this.result;
    }

    public void reset() {
        // After reset, getResult returns 4 until another broadcast stores a new code.
        result = 4;
    }
}
