package com.android.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.miui.mmslite.R;
import com.xiaomi.mms.utils.festival.TextLayoutUtils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stub.server.FestivalServer;

@RunWith(RobolectricTestRunner.class)
public class FestivalCoupletActivityTest {
    @Rule
    public final FestivalServer server = new FestivalServer();

    @Test
    public void aRandomCoupletFromTheServerIsLaidOutAndComposed() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server.couplets.addType(5, new JSONObject().put("title", "Spring couplets"));
        server.couplets.add(1, new JSONObject().put("left", "一帆风顺年年好").put("right", "万事如意步步高").put("top", "吉星高照"), 5);
        FestivalMessageSelectTypeActivity select = Robolectric.buildActivity(FestivalMessageSelectTypeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        select.findViewById(R.id.couplet_btn).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(select).getNextStartedActivityForResult();

        FestivalCoupletActivity couplet = Robolectric.buildActivity(FestivalCoupletActivity.class, opened.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        couplet.findViewById(R.id.refresh_couplet).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("吉星高照", ((TextView) couplet.findViewById(R.id.couplet_top)).getText().toString());
        assertEquals(TextLayoutUtils.formatPairedLines("一帆风顺年年好", "万事如意步步高", ""),
                ((TextView) couplet.findViewById(R.id.couplet_body)).getText().toString());

        couplet.findViewById(R.id.select_current_message).performClick();
        shadowOf(select).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(couplet).getResultIntent());
        Intent compose = shadowOf(select).getNextStartedActivity();
        assertEquals(NewMessageActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals(TextLayoutUtils.formatPairedLines("一帆风顺年年好", "万事如意步步高", "吉星高照"),
                compose.getStringExtra("sms_body"));
    }
}
