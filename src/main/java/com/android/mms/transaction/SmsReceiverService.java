package com.android.mms.transaction;

import android.app.Activity;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.android.mms.ui.MessageUtils;
import com.xiaomi.mms.providers.SmsProviderContract;
import com.xiaomi.mms.utils.LocalSmsSyncer;
import com.xiaomi.mms.utils.SmsSender;
import com.xiaomi.mms.utils.log.LogHelper;

import java.util.ArrayList;

import mifx.miui.msim.manager.SimHelper;
import mifx.miui.provider.ContactFilter;
import mifx.miui.msim.manager.SmsSenderFactory;

/**
 * Works through SMS on its own thread: stores incoming messages in the app's inbox, sends the
 * queued ones one after another through the SIM's sender, and moves each to the sent or failed box
 * by its sent result.
 */
public class SmsReceiverService extends IntentService {
    private static final String TAG = "SmsReceiverService";
    public static final String MESSAGE_SENT_ACTION = "com.android.mms.transaction.MESSAGE_SENT";
    public static final String ACTION_SEND_MESSAGE = "com.android.mms.transaction.SEND_MESSAGE";
    private static final String EXTRA_SEND_NEXT = "SendNextMsg";
    private static final int TYPE_SENT = 2;
    private static final int TYPE_OUTBOX = 4;
    private static final int TYPE_FAILED = 5;
    private static final String[] SEND_PROJECTION = {"_id", "address", "body", "sim_id"};

    public SmsReceiverService() {
        super(TAG);
    }

    /**
     * The system's broadcasts of an incoming SMS, under every name SmsService registers for.
     */
    static boolean isIncomingSms(String action) {
        return Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(action)
                || Telephony.Sms.Intents.SMS_DELIVER_ACTION.equals(action)
                || "android.provider.Telephony.SMS_RECEIVED_2".equals(action)
                || "android.provider.Telephony.GSM_SMS_RECEIVED".equals(action)
                || "android.provider.Telephony.SMS_RECEIVED2".equals(action);
    }

    /**
     * A popup for a new message is not shown over a call.
     */
    public static boolean canNewMessagePopupActiviyShow(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getCallState() == TelephonyManager.CALL_STATE_IDLE;
    }

    private static Uri box(String name) {
        return Uri.withAppendedPath(SmsProviderContract.CONTENT_URI, name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        LogHelper.verbose(TAG, "handle " + action);
        if (isIncomingSms(action)) {
            handleSmsReceived(intent);
        } else if (MESSAGE_SENT_ACTION.equals(action)) {
            handleSmsSent(intent, intent.getIntExtra("result", 0));
        } else if (ACTION_SEND_MESSAGE.equals(action)) {
            sendFirstQueuedMessage();
        }
    }

    private void handleSmsReceived(Intent intent) {
        SmsMessage[] msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (msgs == null || msgs.length == 0 || msgs[0] == null) {
            return;
        }
        int simId = SimHelper.getSimId(this, intent);
        ContentValues values = new ContentValues();
        Uri uri = insertMessage(msgs, simId, values);
        if (uri != null) {
            MessagingNotification.blockingUpdateNewMessageIndicator(this, true, false);
            String from = values.getAsString("address");
            if (MessageUtils.shouldStartNewMessagePopupActivity(this, from)) {
                LocalSmsSyncer.startNewMessagePopup(this, from, values.getAsString("body"),
                        SimHelper.getSimManager(this).getSlotIdBySimId(simId), uri);
            }
        }
    }

    /**
     * The parts of one message are joined into one row of the inbox, in its sender's thread;
     * values is left holding the row.
     */
    private Uri insertMessage(SmsMessage[] msgs, int simId, ContentValues values) {
        SmsMessage sms = msgs[0];
        values.put("address", sms.getDisplayOriginatingAddress());
        values.put("date", System.currentTimeMillis());
        values.put("date_sent", sms.getTimestampMillis());
        values.put("protocol", sms.getProtocolIdentifier());
        values.put("read", 0);
        values.put("seen", 0);
        if (sms.getPseudoSubject().length() > 0) {
            values.put("subject", sms.getPseudoSubject());
        }
        values.put("reply_path_present", sms.isReplyPathPresent() ? 1 : 0);
        values.put("service_center", sms.getServiceCenterAddress());
        StringBuilder body = new StringBuilder();
        for (SmsMessage part : msgs) {
            if (part != null) {
                body.append(part.getDisplayMessageBody());
            }
        }
        values.put("body", body.toString().replace('\f', '\n'));
        values.put("sim_id", simId);
        values.put("block_type", ContactFilter.getFilterAction(this, values.getAsString("address"), values.getAsString("body")));
        return getContentResolver().insert(box("inbox"), values);
    }

    /**
     * Sends the oldest queued message whose time to send (timed, 0 for at once) has come. The sent
     * result of its last part asks for the next one.
     */
    private void sendFirstQueuedMessage() {
        Cursor c = getContentResolver().query(box("queued"), SEND_PROJECTION, "timed<=?",
                new String[] {String.valueOf(System.currentTimeMillis())}, "date ASC");
        if (c == null) {
            return;
        }
        try {
            if (c.moveToFirst()) {
                Uri uri = ContentUris.withAppendedId(SmsProviderContract.CONTENT_URI, c.getLong(0));
                ContentValues values = new ContentValues();
                values.put("timed", 0);
                moveToBox(uri, TYPE_OUTBOX, values);
                send(uri, c.getString(1), c.getString(2), c.getInt(3));
            }
        } finally {
            c.close();
        }
    }

    private void send(Uri uri, String address, String body, int simId) {
        ArrayList<String> parts = SmsSender.getInstance().divideMessage(body);
        ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
        for (int i = 0; i < parts.size(); i++) {
            Intent sent = new Intent(MESSAGE_SENT_ACTION, uri, this, SmsReceiver.class);
            if (i == parts.size() - 1) {
                sent.putExtra(EXTRA_SEND_NEXT, true);
            }
            sentIntents.add(PendingIntent.getBroadcast(this, i, sent, 0));
        }
        int slotId = SimHelper.getSimManager(this).getSlotIdBySimId(simId);
        if (slotId < 0) {
            slotId = SimHelper.getSimManager(this).getDefaultSlotId();
        }
        LogHelper.verbose(TAG, "send " + uri + " in " + parts.size() + " parts by slot " + slotId);
        SmsSenderFactory.getSmsSender(this).sendMultipartTextMessage(address, null, parts, slotId, sentIntents, null);
    }

    private void handleSmsSent(Intent intent, int result) {
        Uri uri = intent.getData();
        if (result == Activity.RESULT_OK) {
            moveToBox(uri, TYPE_SENT, new ContentValues());
        } else {
            LogHelper.warn(TAG, "send failed: " + uri + ", result " + result);
            ContentValues values = new ContentValues();
            values.put("error_code", intent.getIntExtra("errorCode", 0));
            moveToBox(uri, TYPE_FAILED, values);
            MessagingNotification.notifySendFailed(this, true);
        }
        if (intent.getBooleanExtra(EXTRA_SEND_NEXT, false)) {
            sendFirstQueuedMessage();
        }
    }

    /**
     * A failed message turns unread, so that it counts among the undelivered ones.
     */
    private void moveToBox(Uri uri, int type, ContentValues values) {
        values.put("type", type);
        values.put("read", type == TYPE_FAILED ? 0 : 1);
        getContentResolver().update(uri, values, null, null);
    }
}
