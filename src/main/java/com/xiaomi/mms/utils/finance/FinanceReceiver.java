/*
 * Broadcast receiver that hands its work to a ReceiverTask, so the schedule check and report
 * building do not run inside onReceive.
 */
package com.xiaomi.mms.utils.finance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.channel.tools.AsyncTaskUtils;

public class FinanceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ReceiverTask receiverTask = new ReceiverTask(this, context);
        AsyncTaskUtils.executeOnPoolOne(receiverTask, new Void[0]);
    }
}
