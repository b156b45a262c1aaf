/*
 * Runs one merge or import job per message on the service's looper thread. Around each job it
 * unregisters the app's SMS observer and clears mIsIdle. After the job it sets mIsIdle, stamps
 * mLastTime and re-registers the observer unless canReceiveSmsFirst is set. MergeMmsSmsService can
 * read these fields for idleness and the last finish time.
 */
package com.xiaomi.mms.providers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.android.mms.MmsApp;
import com.android.mms.util.MmsPreferenceManager;
import com.xiaomi.mms.utils.LocalSmsSyncer;
import com.xiaomi.mms.utils.LocalSyncer;

class MergeMmsSmsHandler extends Handler {
    final MergeMmsSmsService service;

    MergeMmsSmsHandler(final MergeMmsSmsService service, final Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        Log.v("MmsSmsMergeService.XXLL", "MergeMmsSmsService   handleMessage..." + msg.what
                + "     mIsIdle=" + service.mIsIdle);
        MmsApp.getInstance(MmsApp.getApplication()).unregisterSmsObserver(MmsApp.getApplication());
        service.mIsIdle = false;
        // Codes: 1 is a full import, 0 an SMS merge plus missed messages, 2 an SMS merge only, 3 a
        // non-notification import; an unknown code runs no job but still toggles the state.
        switch (msg.what) {
            case 1:
                // skip the import once the local sync state is marked as done
                if (MmsPreferenceManager.getMmsSharedPreferences(MmsApp.getApplication())
                        .getInt("sms_local_sync_msg_state", 0) != 1) {
                    long time = System.currentTimeMillis();
                    LocalSyncer.importAllMessages(service.getApplicationContext(), service.getContentResolver(), false);
                    Log.i("MmsSmsMergeService.XXLL", "import local sms and mms use time is: "
                            + (System.currentTimeMillis() - time) + " ms");
                }
                break;
            case 0:
                LocalSmsSyncer.mergeSms(service, service.getContentResolver());
                LocalSyncer.mergeMissedMessages(service, service.getContentResolver());
                break;
            case 2:
                LocalSmsSyncer.mergeSms(service, service.getContentResolver());
                break;
            case 3:
                LocalSyncer.importNonNotificationMessages(service);
                break;
        }
        // No try/finally surrounds the job, so if it throws, mIsIdle stays false and the observer
        // stays unregistered.
        service.mIsIdle = true;
        service.mLastTime = System.currentTimeMillis();
        if (!MergeMmsSmsService.canReceiveSmsFirst) {
            MmsApp.getInstance(MmsApp.getApplication()).registerSmsObserver(MmsApp.getApplication());
        }
        Log.v("MmsSmsMergeService.XXLL", "merge completed");
    }
}
