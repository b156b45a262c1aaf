package com.xiaomi.mms.utils.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.xiaomi.mms.providers.FinanceProvider;
import com.xiaomi.mms.providers.MmsSmsDatabaseHelper;
import com.xiaomi.mms.utils.finance.store.FinanceCache;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class FinanceReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TimeZone zone;

    /** Reports go out from 10:00 to 20:59 local time: a zone where it is now 15:xx. */
    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        int offset = 15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private void sent(SQLiteDatabase db, long date, int mxStatus) {
        ContentValues values = new ContentValues();
        values.put("address", "13800000001");
        values.put("body", "hi");
        values.put("type", 2);
        values.put("date", date);
        values.put("mx_status", mxStatus);
        db.insert("sms", null, values);
    }

    @Test
    public void theAlarmBuildsLastMonthsReportAndRearmsItself() {
        SQLiteDatabase db = MmsSmsDatabaseHelper.getInstance(app).getWritableDatabase();
        long lastMonth = Long.parseLong(FinanceUtils.getLastMonthRange()[0]) + 86400000L;
        sent(db, lastMonth, 1);
        sent(db, lastMonth, 1);
        sent(db, lastMonth, 0);
        sent(db, System.currentTimeMillis(), 1);

        FinanceUtils.notifyFinanceReceiver(app);
        shadowOf(Looper.getMainLooper()).idle();

        Cursor reports = app.getContentResolver().query(FinanceProvider.REPORT_URI, new String[] {"_id"}, null, null, null);
        assertEquals(1, reports.getCount());
        reports.moveToFirst();
        FinanceReportData report = new FinanceCache(app).get(reports.getLong(0));
        reports.close();
        report.applyPendingContent();
        assertEquals(3, report.msgCount);
        assertEquals(2, report.mxCount);
        assertEquals(0.2, report.mxMoney, 0.001);
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, -1);
        assertEquals(FinanceUtils.getDateKey(month, 3), report.reportDate);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        Calendar next = FinanceScheduler.normalizeDate(Calendar.getInstance(), false);
        next.add(Calendar.MONTH, 1);
        assertTrue(alarm.getTriggerAtMs() >= next.getTimeInMillis() + 36000000L);
        assertEquals(FinanceReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
