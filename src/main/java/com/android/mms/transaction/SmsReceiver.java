package com.android.mms.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands SMS broadcasts on to SmsReceiverService with the broadcast's result code. The system's
 * incoming-SMS broadcasts are taken only by the privileged subclasses; this receiver itself gets
 * the app's own sent results and send requests.
 */
public class SmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        onReceiveWithPrivilege(context, intent, false);
    }

    protected void onReceiveWithPrivilege(Context context, Intent intent, boolean privileged) {
        if (!privileged && SmsReceiverService.isIncomingSms(intent.getAction())) {
            return;
        }
        intent.setClass(context, SmsReceiverService.class);
        intent.putExtra("result", getResultCode());
        context.startService(intent);
    }
}
