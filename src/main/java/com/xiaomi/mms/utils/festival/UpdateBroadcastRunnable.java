/*
 * Sends the start-info update broadcast, limited to this app's own package, which
 * FestivalStartInfoReceiver listens for.
 */
package com.xiaomi.mms.utils.festival;

import android.content.Intent;

import com.android.mms.MmsApp;

final class UpdateBroadcastRunnable implements Runnable {
    UpdateBroadcastRunnable() {
    }

    @Override
    public void run() {
        MmsApp.getApplication().sendBroadcast(new Intent("com.miui.mmslite.intent.action.startinfo.UPDATE").setPackage(MmsApp.getApplication().getPackageName()));
    }
}
