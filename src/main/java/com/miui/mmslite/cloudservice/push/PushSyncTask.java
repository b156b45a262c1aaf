/*
 * Handles one push message, turning it into either a sync request or a device command. A
 * "watermark" message looks up the account through AccountHelper and, depending on the sync type,
 * asks ContentResolver to sync the SMS or finance provider authority with extras built by
 * PushReceiver.buildPushBundle. A "cmd" message is passed back to PushReceiver's own command
 * handlers. All inputs are fixed at construction, so a task can be queued and run later on
 * whatever thread executes it.
 */
package com.miui.mmslite.cloudservice.push;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.miui.cloudservice.mms.MmsSmsSyncAdapter;
import mifx.miui.account.AccountHelper;

class PushSyncTask implements Runnable {
    final Context context;
    final PushReceiver receiver;
    final String messageType;
    final String syncType;
    final String syncToken;
    final Bundle extras;

    PushSyncTask(PushReceiver receiver, String messageType, Context context, String syncType, String syncToken,
            Bundle extras) {
        this.receiver = receiver;
        this.messageType = messageType;
        this.context = context;
        this.syncType = syncType;
        this.syncToken = syncToken;
        this.extras = extras;
    }

    @Override
    public void run() {
        if ("watermark".equals(messageType)) {
            Account account = AccountHelper.findXiaomiAccount(context);
            // Without an account no sync can be requested, so every watermark message is dropped
            // here.
            if (account != null) {
                if ("micloud.contact.sync".equals(syncType)) {
                    // not handled
                } else if ("micloud.sms.sync".equals(syncType)) {
                    String watermark = MmsSmsSyncAdapter.getWatermark(context);
                    Log.i("PushReceiver", "PushReceiver    onReceive   sms_sync  watermark = " + watermark);
                    // A sync is requested only when the pushed token differs from the local
                    // watermark; TextUtils.equals treats two nulls as equal, so a null token with
                    // no local watermark requests nothing.
                    if (!TextUtils.equals(watermark, syncToken)) {
                        ContentResolver.requestSync(account, "com.xiaomi.mms.providers.SmsProvider",
                                receiver.buildPushBundle(syncType, syncToken));
                    }
                } else if ("micloud.priaddr.sync".equals(syncType)) {
                    ContentResolver.requestSync(account, "com.xiaomi.mms.providers.SmsProvider",
                            receiver.buildPushBundle(syncType, syncToken));
                } else if ("micloud.stkthrd.sync".equals(syncType)) {
                    ContentResolver.requestSync(account, "com.xiaomi.mms.providers.SmsProvider",
                            receiver.buildPushBundle(syncType, syncToken));
                } else if ("micloud.finance.sync".equals(syncType)) {
                    ContentResolver.requestSync(account, "com.xiaomi.mms.providers.FinanceProvider",
                            receiver.buildPushBundle(syncType, syncToken));
                } else if ("micloud.wifi.sync".equals(syncType)) {
                    // not handled
                } else if ("micloud.note.sync".equals(syncType)) {
                    // not handled
                } else if ("micloude.calllog.sync".equals(syncType)) {
                    // not handled
                }
            }
        } else if ("cmd".equals(messageType)) {
            if ("micloud.find.cmd".equals(syncType)) {
                // Only this branch reads extras, so a find command needs a non-null extras bundle
                // carrying the command under "type".
                String cmd = extras.getString("type");
                receiver.handleDeviceCommand(context, syncToken, cmd);
            } else if ("micloud.sms.cmd".equals(syncType)) {
                receiver.sendWebMessage(context, syncToken);
            }
        }
    }
}
