package com.android.mms.transaction;

import android.app.IntentService;
import android.content.Intent;

/**
 * Sends a message written on the web. WebMessagingService has stored it in the queued box, with
 * its address and SIM, before it starts this service; it goes out with the other queued messages.
 */
public class SendWebMessageService extends IntentService {
    public static final String ACTION_SEND_WEB_MESSAGE = "com.android.mms.transaction.ACTION_SEND_WEB_MESSAGE";

    public SendWebMessageService() {
        super("SendWebMessageService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && ACTION_SEND_WEB_MESSAGE.equals(intent.getAction())) {
            sendBroadcast(new Intent(SmsReceiverService.ACTION_SEND_MESSAGE, null, this, SmsReceiver.class));
        }
    }
}
