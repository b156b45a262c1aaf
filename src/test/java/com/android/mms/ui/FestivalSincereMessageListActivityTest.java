package com.android.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mms.data.FestivalDatabase;
import com.miui.mmslite.R;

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
public class FestivalSincereMessageListActivityTest {
    @Rule
    public final FestivalServer server = new FestivalServer();

    @Test
    public void theListShowsFreshPopularityAndThePickedMessageIsComposed() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server.sincereMessages.addType(4, new JSONObject().put("title", "To parents").put("group", "Family"));
        server.sincereMessages.add(1, new JSONObject().put("text", "Thank you, mum and dad"), 4);
        FestivalMessageSelectTypeActivity select = Robolectric.buildActivity(FestivalMessageSelectTypeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The stored popularity is three hours old; the server's has grown since.
        FestivalDatabase.getInstance().getWritableDatabase().execSQL("UPDATE sinceremessage SET ptime = ptime - 10800");
        server.sincereMessages.add(1, new JSONObject().put("text", "Thank you, mum and dad").put("popularity", 250), 4);

        select.findViewById(R.id.view_more_sinceremessage).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(select).getNextStartedActivityForResult();
        FestivalSincereMessageListActivity list = Robolectric.buildActivity(FestivalSincereMessageListActivity.class, opened.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewById(R.id.sinceremessage_show_popularity_linear).performClick();
        ListView messages = (ListView) list.findViewById(R.id.festival_sinceremessage_list);
        TextView popularity = null;
        for (long end = SystemClock.uptimeMillis() + 10000; SystemClock.uptimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(messages).populateItems();
            popularity = (TextView) messages.getChildAt(0).findViewById(R.id.popularity);
            if ("250 sent".equals(popularity.getText().toString())) {
                break;
            }
        }
        assertEquals("250 sent", popularity.getText().toString());

        shadowOf(messages).performItemClick(0);
        Intent picked = shadowOf(list).getResultIntent();
        assertEquals("Thank you, mum and dad", picked.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertTrue(list.isFinishing());
        shadowOf(select).receiveResult(opened.intent, Activity.RESULT_OK, picked);
        Intent compose = shadowOf(select).getNextStartedActivity();
        assertEquals(NewMessageActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals("Thank you, mum and dad", compose.getStringExtra("sms_body"));
    }
}
