/*
 * Stores and loads finance reports through FinanceProvider.REPORT_URI. saveRecord writes a
 * report's fields into one row and refreshes the new-message indicator, and loadRecord reads a
 * message's row back with the projection below.
 */
package com.xiaomi.mms.utils.finance.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.util.IoUtils;

import com.android.mms.transaction.MessagingNotification;
import com.xiaomi.mms.providers.FinanceProvider;
import com.xiaomi.mms.utils.finance.FinanceReportData;

public class FinanceDbStore extends BaseFinanceStore {
    public FinanceDbStore(Context context) {
        super(context);
    }

    public void saveRecord(FinanceReportData data) {
        ContentValues values = new ContentValues();
        values.put("mx_ex_field1", data.reportDate);
        values.put("mx_ex_field2", data.reportType);
        values.put("date", data.date);
        values.put("mx_ex_field3", data.toAbstractJson());
        values.put("mx_extension", data.toString());
        mContext.getContentResolver().insert(FinanceProvider.REPORT_URI, values);
        MessagingNotification.blockingUpdateNewMessageIndicator(mContext, true, false);
    }

    public FinanceReportData loadRecord(long msgId) {
        // The message id becomes the last path segment, e.g. id 42 gives REPORT_URI + "/42"; only
        // the first returned row is read.
        Uri uri = Uri.withAppendedPath(FinanceProvider.REPORT_URI, msgId + "");
        FinanceReportData data = null;
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                data = new FinanceReportData(cursor);
            }
        } finally {
            // Closes the cursor even when the FinanceReportData constructor throws.
            IoUtils.closeQuietly(cursor);
        }
        return data;
    }

    /**
     * Each COL_ value is the index of its column in projection, e.g. COL_EX_FIELD1 = 2 is
     * "mx_ex_field1", so the two must change together.
     */
    public static int COL_DATE = 0;
    public static int COL_BIND_ID = 1;
    public static int COL_EX_FIELD1 = 2;
    public static int COL_EX_FIELD2 = 3;
    public static int COL_EX_FIELD3 = 4;
    public static int COL_EXTENSION = 5;

    public String[] projection = {
            "date",
            "bind_id",
            "mx_ex_field1",
            "mx_ex_field2",
            "mx_ex_field3",
            "mx_extension",
    };
}
