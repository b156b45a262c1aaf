package com.xiaomi.mms.utils.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.xiaomi.mms.utils.finance.a.PatternLoader;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillInfoLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void receive(String address, String body, long date) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        context.getContentResolver().insert(Uri.parse("content://com.xiaomi.mms.providers.SmsProvider/inbox"), values);
    }

    @Test
    public void billsFromServiceNumbersAndTagsYieldAmountsOthersNone() {
        receive("106900001", "Your account was credited with CNY 1,250.50 today.", 1000);
        receive("95000", "[Credit] You spent CNY 88.00 at a store.", 2000);
        receive("106900002", "A refund of CNY 20.00 was made.", 3000);
        receive("95001", "Hello, see you tomorrow.", 4000);
        receive("95002", "You paid 30.00, your password is 1234.", 5000);
        receive("95003", "You paid 12.00 for parking.", 6000);

        PatternLoader loader = new PatternLoader();
        assertTrue(loader.loadPatterns(context));
        ArrayList<ArrayList<FinanceRecord>> records = BillInfoLoader.loadBills(context, loader, new String[]{"0", "10000"});

        assertEquals(1, records.get(0).size());
        assertEquals(1250.5, records.get(0).get(0).amount, 0.001);
        assertEquals("Thrift", records.get(0).get(0).account.name);
        // The card payment counts as credit (type 2) and, as the last result, becomes the record.
        assertEquals(1, records.get(2).size());
        assertEquals(88.0, records.get(2).get(0).amount, 0.001);
        // The refund is a negative payment; the unknown sender's payment comes from the fallback rules.
        assertEquals(2, records.get(1).size());
        assertEquals(-20.0, records.get(1).get(0).amount, 0.001);
        assertEquals(12.0, records.get(1).get(1).amount, 0.001);
        assertEquals(0, records.get(3).size());
    }
}
