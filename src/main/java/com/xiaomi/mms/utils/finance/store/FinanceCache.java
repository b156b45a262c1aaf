/*
 * Reads finance reports through a static in-memory map shared by all instances, falling back to
 * the database store and then the data file. New reports are written through the database store.
 * fillSmsValues separately completes the ContentValues of a report message row.
 */
package com.xiaomi.mms.utils.finance.store;

import android.content.ContentValues;
import android.content.Context;

import com.xiaomi.mms.providers.MmsSmsProviderUris;

import com.xiaomi.mms.utils.FinanceAccount;
import com.xiaomi.mms.utils.finance.FinanceReportData;
import com.xiaomi.mms.utils.finance.FinanceUtils;

import java.util.HashMap;

public class FinanceCache extends BaseFinanceStore {
    /**
     * Static, so every FinanceCache shares it until clearCache empties it.
     */
    private static HashMap<Long, FinanceReportData> cache = new HashMap<>();

    public static void clearCache() {
        cache.clear();
    }

    private FinanceFileStore fileStore;
    private FinanceDbStore dbStore;

    public FinanceCache(Context context) {
        super(context);
        fileStore = new FinanceFileStore(context);
        dbStore = new FinanceDbStore(context);
    }

    public void save(FinanceReportData data) {
        dbStore.saveRecord(data);
    }

    // Looks in the memory cache first, then the database, then the data file
    public FinanceReportData get(long msgId) {
        // Only non-null results are cached, so a message with no report queries the database and
        // the file again on every call.
        if (cache.containsKey(msgId)) {
            return cache.get(msgId);
        }
        FinanceReportData data = dbStore.loadRecord(msgId);
        if (data == null) {
            data = fileStore.loadFromFile(msgId);
        }
        if (data != null) {
            cache.put(msgId, data);
        }
        return data;
    }

    public static void fillSmsValues(Context context, ContentValues values) {
        // Both fields must be present: getAsLong and getAsInteger return null for a missing key,
        // and unboxing null throws NullPointerException.
        long extraField1 = values.getAsLong("mx_ex_field1");
        int extraField2 = values.getAsInteger("mx_ex_field2");
        // This is the same call MonthlyIncomeCard uses for its heading, with reportDate and
        // reportType, which saveRecord stores in these two fields.
        String title = FinanceUtils.getTitle(context, extraField1, extraField2);
        String financeNumber = FinanceAccount.getNumber();
        values.put("address", financeNumber);
        Long time = values.getAsLong("date");
        values.put("date_sent", time);
        values.put("protocol", 0);
        values.put("read", 0);
        values.put("seen", 0);
        values.put("reply_path_present", 0);
        values.put("service_center", 0);
        values.put("body", title);
        values.put("disable_merge_local_key", 1);
        values.put("thread_id", MmsSmsProviderUris.getOrCreateThreadId(context, financeNumber));
        values.put("mx_status", 65537);
        values.put("sim_id", 0);
        values.put("mx_type", 10);
    }
}
