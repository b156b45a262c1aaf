package com.android.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mms.transaction.SmsReceiverService;
import com.miui.mmslite.R;
import com.xiaomi.mms.providers.SmsProviderContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComposeMessageRouterActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String textAt(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.text_view)).getText()
                .toString();
    }

    @Test
    public void aThreadOpensWithItsMessagesInOrderAndAReplyIsQueuedForTheTransport() {
        long thread = ServiceProviderConversationListActivityTest.receive("13800138000", "Are you coming?", 1000L);
        ServiceProviderConversationListActivityTest.receive("13800138000", "At eight", 2000L);

        ComposeMessageRouterActivity router = Robolectric.buildActivity(ComposeMessageRouterActivity.class,
                ComposeMessageRouterActivity.createIntent(app, thread)).setup().get();
        Intent routed = shadowOf(router).getNextStartedActivity();
        assertEquals(SingleRecipientConversationActivity.class.getName(), routed.getComponent().getClassName());

        SingleRecipientConversationActivity activity =
                Robolectric.buildActivity(SingleRecipientConversationActivity.class, routed).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.history);
        assertEquals("Are you coming?", textAt(list, 0));
        assertEquals("At eight", textAt(list, 1));
        Cursor unread = app.getContentResolver().query(SmsProviderContract.CONTENT_URI, null, "read=0", null, null);
        assertEquals(0, unread.getCount());
        unread.close();

        ((EditText) activity.findViewById(R.id.embedded_text_editor)).setText("Yes");
        activity.findViewById(R.id.send_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Yes", textAt(list, 2));
        Cursor queued = app.getContentResolver().query(Uri.withAppendedPath(SmsProviderContract.CONTENT_URI, "queued"),
                new String[] {"address", "thread_id"}, null, null, null);
        assertTrue(queued.moveToFirst());
        assertEquals("13800138000", queued.getString(0));
        assertEquals(thread, queued.getLong(1));
        queued.close();
        Intent send = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(SmsReceiverService.ACTION_SEND_MESSAGE, send.getAction());
    }
}
