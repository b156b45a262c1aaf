package mifx.miui.msim.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class SmsSenderFactoryTest {

    @Test
    public void sendsTextAndMultipartTextThroughSmsManager() {
        Application app = RuntimeEnvironment.getApplication();
        PendingIntent sent = PendingIntent.getBroadcast(app, 0, new Intent("sent"), 0);
        PendingIntent delivered = PendingIntent.getBroadcast(app, 0, new Intent("delivered"), 0);
        SmsSender sender = SmsSenderFactory.getSmsSender(app);
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());

        sender.sendTextMessage(0, "5550100", null, "hello", sent, delivered);
        ShadowSmsManager.TextMultipartParams text = sms.getLastSentMultipartTextMessageParams();
        assertEquals("5550100", text.getDestinationAddress());
        assertEquals(Arrays.asList("hello"), text.getParts());
        assertEquals(Arrays.asList(sent), text.getSentIntents());
        assertEquals(Arrays.asList(delivered), text.getDeliveryIntents());

        ArrayList<String> parts = new ArrayList<>(Arrays.asList("part one", "part two"));
        ArrayList<PendingIntent> sents = new ArrayList<>(Arrays.asList(sent, sent));
        sender.sendMultipartTextMessage("5550101", null, parts, 0, sents, null);
        ShadowSmsManager.TextMultipartParams multipart = sms.getLastSentMultipartTextMessageParams();
        assertEquals("5550101", multipart.getDestinationAddress());
        assertEquals(parts, multipart.getParts());
        assertEquals(sents, multipart.getSentIntents());

        sms.clearLastSentMultipartTextMessageParams();
        sender.sendMultipartTextMessage("5550102", null, parts, 1, sents, null);
        assertNull(sms.getLastSentMultipartTextMessageParams());
    }
}
