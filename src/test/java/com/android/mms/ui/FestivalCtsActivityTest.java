package com.android.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.miui.mmslite.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stub.server.FestivalServer;

@RunWith(RobolectricTestRunner.class)
public class FestivalCtsActivityTest {
    @Rule
    public final FestivalServer server = new FestivalServer();

    @Test
    public void aKeywordGivesAPoemFromTheServerThatGoesBackToThePicker() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server.keywords.add("春节");
        server.verses.add("春风吹大地");
        server.verses.add("节日喜洋洋");
        server.verses.add("明月照高楼");
        FestivalCtsActivity activity = Robolectric.buildActivity(FestivalCtsActivity.class,
                new Intent(Intent.ACTION_PICK)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("春节", ((TextView) activity.findViewById(R.id.cts_keyword)).getText().toString());

        activity.findViewById(R.id.cts_generate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("春风吹大地\n节日喜洋洋", activity.getCurrentCtsBody());

        activity.findViewById(R.id.select_current_message).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("春风吹大地\n节日喜洋洋", shadowOf(activity).getResultIntent().getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
    }
}
