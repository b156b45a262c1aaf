package com.android.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.mmslite.R;
import com.xiaomi.mms.providers.SmsProviderContract;
import com.xiaomi.mms.utils.festival.FestivalStartInfo;
import com.xiaomi.mms.utils.festival.FestivalStartUtils;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FestivalReminderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetTheFestival() {
        FestivalStartUtils.clearCache();
    }

    private static FestivalStartInfo festival(String name, long start) {
        FestivalStartInfo festival = new FestivalStartInfo();
        festival.setName(name);
        festival.setStartTime(start);
        festival.setEndTime(start + 7200000);
        return festival;
    }

    @Test
    public void onTheFestivalsDateTheMainScreenGreetsOnceAndTheGreetingsCardOpensTheChooser() {
        long now = System.currentTimeMillis();
        FestivalStartUtils.saveStartInfos(Arrays.asList(festival("Spring Festival", now - 86400000L * 40),
                festival("Lantern Festival", now - 3600000)));
        FestivalStartUtils.clearCache();

        Robolectric.buildActivity(MmsTabActivity.class).setup();
        Robolectric.buildActivity(MmsTabActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        Cursor cursor = app.getContentResolver().query(SmsProviderContract.CONTENT_URI, new String[] {"body"},
                "mx_type = 11", null, null);
        try {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("Happy Lantern Festival! Send your friends a greeting.", cursor.getString(0));
        } finally {
            cursor.close();
        }
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService("notification")).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Happy Lantern Festival! Send your friends a greeting.",
                shadowOf(posted.get(0)).getContentText().toString());

        Intent router = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        Intent routed = shadowOf(Robolectric.buildActivity(ComposeMessageRouterActivity.class, router).setup().get())
                .getNextStartedActivity();
        SingleRecipientConversationActivity conversation =
                Robolectric.buildActivity(SingleRecipientConversationActivity.class, routed).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) conversation.findViewById(R.id.history);
        View card = list.getAdapter().getView(0, null, list);
        assertEquals("Festival greetings", ((TextView) card.findViewById(R.id.festival_title)).getText().toString());
        card.performClick();
        assertEquals(FestivalMessageSelectTypeActivity.class.getName(),
                shadowOf(conversation).getNextStartedActivity().getComponent().getClassName());
    }
}
