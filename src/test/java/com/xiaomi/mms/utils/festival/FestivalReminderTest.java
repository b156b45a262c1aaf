package com.xiaomi.mms.utils.festival;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;

import com.xiaomi.mms.providers.SmsProviderContract;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FestivalReminderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private int greetings() {
        Cursor cursor = app.getContentResolver().query(SmsProviderContract.CONTENT_URI, new String[] {"body"},
                "mx_type = 11", null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @After
    public void forgetTheFestival() {
        FestivalStartUtils.clearCache();
    }

    @Test
    public void theGreetingIsInsertedOncePerFestival() {
        FestivalStartInfo festival = new FestivalStartInfo();
        festival.setName("Lantern Festival");
        festival.setStartTime(System.currentTimeMillis() - 3600000);
        festival.setEndTime(System.currentTimeMillis() + 3600000);
        FestivalStartUtils.saveStartInfos(Collections.singletonList(festival));
        FestivalStartUtils.clearCache();

        FestivalReminder.showFestivalReminder(app, true);
        FestivalReminder.showFestivalReminder(app, true);
        assertEquals(1, greetings());
    }
}
