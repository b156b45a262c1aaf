package com.android.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.miui.mmslite.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stub.server.FestivalServer;

@RunWith(RobolectricTestRunner.class)
public class FestivalMessageActivityTest {
    @Rule
    public final FestivalServer server = new FestivalServer();

    @Test
    public void theSplashLeadsToASincereMessageThatOpensANewMessage() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server.sincereMessages.addType(4, new JSONObject().put("title", "To parents").put("group", "Family"));
        server.sincereMessages.add(1, new JSONObject().put("text", "Thank you, mum and dad"), 4);
        FestivalMessageActivity splash = Robolectric.buildActivity(FestivalMessageActivity.class).setup().get();
        splash.findViewById(R.id.start_btn).performClick();
        Intent chooser = shadowOf(splash).getNextStartedActivity();
        assertEquals(FestivalMessageSelectTypeActivity.class.getName(), chooser.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        FestivalMessageSelectTypeActivity select = Robolectric.buildActivity(FestivalMessageSelectTypeActivity.class, chooser).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        select.findViewById(R.id.refresh_sinceremessage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Thank you, mum and dad", ((TextView) select.findViewById(R.id.sinceremessage_body)).getText().toString());

        select.findViewById(R.id.select_current_message).performClick();
        Intent compose = shadowOf(select).getNextStartedActivity();
        assertEquals(NewMessageActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals("Thank you, mum and dad", compose.getStringExtra("sms_body"));
        assertTrue(compose.getBooleanExtra("is_festival_message", false));
    }
}
