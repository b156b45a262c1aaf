package com.android.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.miui.mmslite.R;
import com.xiaomi.mms.providers.SmsProviderContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewMessageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private int stored() {
        Cursor c = app.getContentResolver().query(SmsProviderContract.CONTENT_URI, null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void theBodyIsPrefilledAndAMessageNeedsARecipientAndText() {
        Intent intent = new Intent(app, NewMessageActivity.class).putExtra("sms_body", "Happy new year");
        NewMessageActivity activity = Robolectric.buildActivity(NewMessageActivity.class, intent).setup().get();
        EditText text = (EditText) activity.findViewById(R.id.embedded_text_editor);
        EditText recipients = (EditText) activity.findViewById(R.id.recipients_editor);
        assertEquals("Happy new year", text.getText().toString());

        activity.findViewById(R.id.send_button).performClick();
        assertEquals(app.getString(R.string.no_recipient), ShadowToast.getTextOfLatestToast());
        recipients.setText("13800138000");
        text.setText(" ");
        activity.findViewById(R.id.send_button).performClick();
        assertEquals(app.getString(R.string.empty_message), ShadowToast.getTextOfLatestToast());
        assertEquals(0, stored());
        assertFalse(activity.isFinishing());

        text.setText("Happy new year");
        activity.findViewById(R.id.send_button).performClick();
        assertEquals(1, stored());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComposeMessageRouterActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(true, opened.getLongExtra("thread_id", 0) > 0);
        assertEquals(true, activity.isFinishing());
    }
}
