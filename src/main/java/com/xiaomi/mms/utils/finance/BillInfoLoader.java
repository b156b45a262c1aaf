/*
 * Reads received SMS messages in a date range from the message provider and turns each one into at
 * most one finance record through the pattern loader. Records are grouped into four lists indexed
 * by the record's type, so the result always has four lists even when nothing matches. Rows are
 * visited in ascending date order, so each list is date-ordered.
 */
package com.xiaomi.mms.utils.finance;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.xiaomi.mms.utils.finance.a.AmountResult;
import com.xiaomi.mms.utils.finance.a.PatternLoader;
import com.xiaomi.mms.utils.log.LogHelper;

import app.util.IoUtils;

import java.util.ArrayList;

public class BillInfoLoader {

    /**
     * Column order matters: the loop reads these by index 0 to 3.
     */
    private static final String[] PROJECTION = new String[] {"_id", "address", "date", "body"};

    private static boolean DEBUG = false;

    public static ArrayList<ArrayList<FinanceRecord>> loadBills(Context context,
            PatternLoader patternLoader, String[] selectionArgs) {
        ContentResolver cr = context.getContentResolver();
        ArrayList<ArrayList<FinanceRecord>> records = new ArrayList<ArrayList<FinanceRecord>>();
        // One bucket per record type; record types must lie in 0 to 3 for records.get to find a
        // bucket.
        for (int i = 0; i < 4; i++) {
            records.add(new ArrayList<FinanceRecord>());
        }
        Cursor infoCursor = null;
        try {
            // selectionArgs must supply two values, the lower and upper date bounds. Only incoming
            // messages (type=1) in threads whose sp_type is at least 1 are returned.
            infoCursor = cr.query(com.xiaomi.mms.providers.SmsProviderContract.CONTENT_URI, PROJECTION,
                    "thread_id in (SELECT _id FROM threads where sp_type>=1) and type=1 and date between ? and ?",
                    selectionArgs,
                    "date");
            if (infoCursor != null) {
                if (infoCursor.moveToFirst()) {
                    do {
                        long id = infoCursor.getLong(0);
                        String address = infoCursor.getString(1);
                        long date = infoCursor.getLong(2);
                        String bodyText = infoCursor.getString(3);

                        // Rows with a non-positive id or date, or an empty address or body, are
                        // skipped without extraction.
                        if ((id > 0) && (date > 0)
                                && (!TextUtils.isEmpty(address))
                                && (!TextUtils.isEmpty(bodyText))) {
                            FinanceRecord record = toRecord(patternLoader, address,
                                    date, bodyText);
                            if (record != null) {
                                records.get(record.type).add(record);
                                if (DEBUG) {
                                    LogHelper.verbose("BillIOUtils",
                                            "add BillInfo,  id " + id
                                            + ",address " + address + ",body "
                                            + bodyText + ",date " + date);
                                }
                            }
                        }
                    } while (infoCursor.moveToNext());
                }
            }
        } catch (SQLException ex) {
            // On a query failure the buckets filled so far are returned unchanged.
            LogHelper.verbose("BillIOUtils", "getBillInfo fail");
        } finally {
            IoUtils.closeQuietly(infoCursor);
        }
        return records;
    }

    /**
     * Each pass of the loop replaces record, so only the last AmountResult from the extraction is
     * kept; an empty extraction returns null. The display-name lookup runs even when nothing is
     * extracted.
     */
    private static FinanceRecord toRecord(PatternLoader patternLoader, String address, long date,
            String msgBody) {
        FinanceRecord record = null;
        ArrayList<AmountResult> amountList = patternLoader.extract(address, msgBody);
        AccountInfo2 account = patternLoader.queryDisplayName(address);
        for (AmountResult amountResult : amountList) {
            record = new FinanceRecord(account, date, amountResult.getType(),
                    amountResult.getAmount());
        }
        return record;
    }
}
