package com.xiaomi.mms.sms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.database.Cursor;
import android.os.Looper;

import com.miui.mmslite.R;
import com.xiaomi.mms.feature.conclusion.ConclusionUtils;
import com.xiaomi.mms.providers.SmsProviderContract;
import com.xiaomi.mms.utils.FinanceAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmsInserterTest {
    @Test
    public void theYearConclusionReminderIsAnUnreadSmsFromTheAppsOwnNumberAndNotified() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConclusionUtils.remindIfNeeded(app, true);

        String[] row = null;
        for (int i = 0; i < 500 && row == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            Cursor c = app.getContentResolver().query(SmsProviderContract.CONTENT_URI,
                    new String[] {"address", "body", "read"}, null, null, null);
            row = c.moveToFirst() ? new String[] {c.getString(0), c.getString(1), c.getString(2)} : null;
            c.close();
        }
        assertEquals(FinanceAccount.getNumber(), row[0]);
        assertEquals(app.getString(R.string.year_conclusion_title), row[1]);
        assertEquals("0", row[2]);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        for (int i = 0; i < 500 && shadowOf(notifications).size() == 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(1, shadowOf(notifications).size());
    }
}
