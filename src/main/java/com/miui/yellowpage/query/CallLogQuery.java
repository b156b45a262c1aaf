package com.miui.yellowpage.query;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog.Calls;

import com.miui.yellowpage.model2.CallRecord;
import com.miui.yellowpage.model2.SmsMessage2;
import com.xiaomi.mms.providers.SmsProviderContract;

import java.util.ArrayList;
import java.util.List;

/**
 * The calls and messages of the last day, and the latest ones of a number.
 */
public class CallLogQuery {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final String[] CALL_COLUMNS = {Calls._ID, Calls.DATE, Calls.DURATION, Calls.NUMBER, Calls.TYPE,
            Calls.CACHED_NAME, Calls.CACHED_NUMBER_TYPE, Calls.GEOCODED_LOCATION};
    private static final String[] SMS_COLUMNS = {"_id", "type", "date", "address"};

    /**
     * Numbers of the last day's missed calls that did not last: calls that only rang.
     */
    public static ArrayList<String> getRingCallNumbers(Context context) {
        ArrayList<String> numbers = new ArrayList<String>();
        for (CallRecord record : queryCalls(context, Calls.TYPE + "=? AND " + Calls.DURATION + "=0 AND " + Calls.DATE + ">?",
                new String[] {String.valueOf(Calls.MISSED_TYPE), String.valueOf(System.currentTimeMillis() - DAY)}, 0)) {
            if (!numbers.contains(record.getNumber())) {
                numbers.add(record.getNumber());
            }
        }
        return numbers;
    }

    public static List<CallRecord> getCallRecords(Context context) {
        return queryCalls(context, Calls.DATE + ">?", new String[] {String.valueOf(System.currentTimeMillis() - DAY)}, 0);
    }

    public static List<SmsMessage2> getSmsRecords(Context context) {
        return querySms(context, "date>?", new String[] {String.valueOf(System.currentTimeMillis() - DAY)}, 0);
    }

    public static CallRecord findCallRecord(Context context, String number) {
        List<CallRecord> records = queryCalls(context, Calls.NUMBER + "=?", new String[] {number}, 1);
        return records.isEmpty() ? null : records.get(0);
    }

    public static SmsMessage2 findSmsRecord(Context context, String number) {
        List<SmsMessage2> messages = querySms(context, "address=?", new String[] {number}, 1);
        return messages.isEmpty() ? null : messages.get(0);
    }

    /**
     * Newest first; limit 0 keeps them all.
     */
    private static List<CallRecord> queryCalls(Context context, String selection, String[] args, int limit) {
        List<CallRecord> records = new ArrayList<CallRecord>();
        Cursor cursor = context.getContentResolver().query(Calls.CONTENT_URI, CALL_COLUMNS, selection, args, Calls.DATE + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext() && (limit == 0 || records.size() < limit)) {
                    records.add(new CallRecord(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2), cursor.getString(3),
                            cursor.getInt(4), cursor.getString(5), cursor.getInt(6), null, cursor.getString(7)));
                }
            } finally {
                cursor.close();
            }
        }
        return records;
    }

    private static List<SmsMessage2> querySms(Context context, String selection, String[] args, int limit) {
        List<SmsMessage2> messages = new ArrayList<SmsMessage2>();
        Cursor cursor = context.getContentResolver().query(SmsProviderContract.CONTENT_URI, SMS_COLUMNS, selection, args, "date DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext() && (limit == 0 || messages.size() < limit)) {
                    messages.add(new SmsMessage2(cursor.getLong(0), cursor.getInt(1), cursor.getLong(2), cursor.getString(3)));
                }
            } finally {
                cursor.close();
            }
        }
        return messages;
    }
}
