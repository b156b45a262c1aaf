/*
 * Broadcast receiver that counts the latch down once for each broadcast it receives. A thread
 * waiting on the latch is released after the expected number of broadcasts has arrived.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.CountDownLatch;

class LatchReceiver extends BroadcastReceiver {
    final CountDownLatch latch;
    final MiCloudSettingsFragment fragment;

    LatchReceiver(MiCloudSettingsFragment fragment, CountDownLatch latch) {
        this.fragment = fragment;
        this.latch = latch;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        latch.countDown();
    }
}
