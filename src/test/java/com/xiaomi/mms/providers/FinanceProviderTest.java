package com.xiaomi.mms.providers;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;

import com.xiaomi.mms.utils.finance.FinanceReportData;
import com.xiaomi.mms.utils.finance.store.FinanceDbStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FinanceProviderTest {
    @Test
    public void aSavedReportIsAnSmsOfTheFinanceThreadAndLoadsBackByItsId() {
        Application app = RuntimeEnvironment.getApplication();
        FinanceReportData report = new FinanceReportData();
        report.reportType = 3;
        report.reportDate = 5;
        report.date = 1700000000000L;
        FinanceDbStore store = new FinanceDbStore(app);
        store.saveRecord(report);

        Cursor c = app.getContentResolver().query(FinanceProvider.REPORT_URI, new String[] {"_id"}, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        assertEquals(5, store.loadRecord(id).reportDate);
        Cursor sms = app.getContentResolver().query(SmsProviderContract.CONTENT_URI, new String[] {"mx_type"},
                "_id=" + id, null, null);
        sms.moveToFirst();
        assertEquals(10, sms.getInt(0));
        sms.close();
    }
}
