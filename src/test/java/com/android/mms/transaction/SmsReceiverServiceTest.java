package com.android.mms.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.android.mms.data.Conversation;
import com.android.mms.ui.MessageUtils;
import com.android.mms.ui.NewMessagePopupActivity;
import com.miui.mmslite.R;
import com.xiaomi.mms.providers.SmsProviderContract;

import java.lang.reflect.Proxy;

import mifx.miui.provider.MmsLiteSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the service that the delivered broadcast started, as the system would. */
    private void runStartedService() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(SmsReceiverService.class, started).create().handleIntent();
    }

    /** The phone's SMS service, which SmsManager.divideMessage asks for the subscription. */
    public static void installSmsService() {
        final Binder binder = new Binder();
        ISms sms = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] {ISms.class},
                (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    return method.getName().equals("asBinder") ? binder
                            : type == int.class ? 0 : type == boolean.class ? (Object) false : null;
                });
        ShadowServiceManager.addBinderService("isms", ISms.class, sms);
    }

    private Uri queue(String address, String body) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        return app.getContentResolver().insert(Uri.withAppendedPath(SmsProviderContract.CONTENT_URI, "queued"), values);
    }

    private int typeOf(Uri uri) {
        Cursor c = app.getContentResolver().query(uri, new String[] {"type"}, null, null, null);
        c.moveToFirst();
        int type = c.getInt(0);
        c.close();
        return type;
    }

    @Test
    public void queuedMessagesGoOutOneByOneAndTheirResultsSortThem() throws Exception {
        installSmsService();
        Uri first = queue("10086", "hello");
        Uri second = queue("10010", "world");
        app.sendBroadcast(new Intent(SmsReceiverService.ACTION_SEND_MESSAGE).setClass(app, SmsReceiver.class));
        runStartedService();

        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("10086", sms.getDestinationAddress());
        assertEquals("hello", sms.getParts().get(0));
        assertEquals(4, typeOf(first));

        sms.getSentIntents().get(0).send(app, Activity.RESULT_OK, null);
        runStartedService();
        assertEquals(2, typeOf(first));

        sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("10010", sms.getDestinationAddress());
        sms.getSentIntents().get(0).send(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
        runStartedService();
        assertEquals(5, typeOf(second));
        assertTrue(Conversation.get(app, MessageUtils.getThreadId(app, second)).hasError());
        assertNotNull(notification(MessagingNotification.MESSAGE_FAILED_NOTIFICATION_ID));
    }

    @Test
    public void aMessageWrittenOnTheWebGoesOutFromTheQueue() {
        installSmsService();
        Uri web = queue("10010", "from the web");
        Intent intent = new Intent(SendWebMessageService.ACTION_SEND_WEB_MESSAGE)
                .setClassName(app, SendWebMessageService.class.getName()).putExtra("extra_address", "10010");
        Robolectric.buildIntentService(SendWebMessageService.class, intent).create().handleIntent();
        runStartedService();

        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("10010", sms.getDestinationAddress());
        assertEquals("from the web", sms.getParts().get(0));
        assertEquals(4, typeOf(web));
    }

    private void receiveHello() {
        receiveHello(false);
    }

    /**
     * The system's broadcast of an SMS-DELIVER from 13800138000 (or, from the other sender,
     * 13900139000), GSM 7-bit "Hello".
     */
    private void receiveHello(boolean otherSender) {
        byte[] pdu = {0x00, 0x04, 0x0b, (byte) 0x81, 0x31, 0x08, 0x10, (byte) 0x83, 0x00, (byte) 0xf0, 0x00, 0x00,
                0x42, 0x10, 0x10, 0x00, 0x00, 0x00, 0x00, 0x05, (byte) 0xc8, 0x32, (byte) 0x9b, (byte) 0xfd, 0x06};
        if (otherSender) {
            pdu[5] = 0x09;
            pdu[7] = (byte) 0x93;
        }
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] {pdu}).putExtra("format", "3gpp");
        app.sendOrderedBroadcast(sms, null);
        runStartedService();
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private int count(Uri uri) {
        Cursor c = app.getContentResolver().query(uri, null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void anSmsTheAntiSpamVerdictBlocksStaysOutOfTheInbox() {
        MmsLiteSettings.setUnknownSmsFilterEnabled(app, true);
        receiveHello();
        Uri inbox = Uri.withAppendedPath(SmsProviderContract.CONTENT_URI, "inbox");
        assertEquals(0, count(inbox));
        assertEquals(1, count(inbox.buildUpon().appendQueryParameter("blocked_flag", "1").build()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anIncomingSmsLandsInTheInboxInItsSendersThread() {
        receiveHello();

        Cursor c = app.getContentResolver().query(Uri.withAppendedPath(SmsProviderContract.CONTENT_URI, "inbox"),
                new String[] {"address", "body", "thread_id", "read"}, null, null, null);
        assertEquals(1, c.getCount());
        assertTrue(c.moveToFirst());
        assertEquals("13800138000", c.getString(0));
        assertEquals("Hello", c.getString(1));
        assertTrue(c.getLong(2) > 0);
        assertEquals(0, c.getInt(3));
        c.close();
        Notification shown = notification(MessagingNotification.NOTIFICATION_ID);
        assertEquals("Hello", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(NewMessagePopupActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("Hello", popup.getStringExtra("body"));
    }

    @Test
    public void aSecondSmsTakesThePlaceOfTheFirstInTheShowingPopup() {
        receiveHello();
        ActivityController<NewMessagePopupActivity> popup = Robolectric.buildActivity(NewMessagePopupActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        receiveHello(true);
        popup.newIntent(shadowOf(app).getNextStartedActivity());
        assertEquals("13900139000", ((TextView) popup.get().findViewById(R.id.from)).getText().toString());

        popup.get().findViewById(R.id.view_button).performClick();
        Cursor second = app.getContentResolver().query(SmsProviderContract.CONTENT_URI, new String[] {"thread_id"},
                "address='13900139000'", null, null);
        assertTrue(second.moveToFirst());
        assertEquals(second.getLong(0), shadowOf(popup.get()).getNextStartedActivity().getLongExtra("thread_id", 0));
        second.close();
    }
}
