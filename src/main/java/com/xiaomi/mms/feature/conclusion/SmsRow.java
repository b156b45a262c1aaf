/*
 * Holds one message row from the year query and builds that query. buildQuery unions distinct SMS
 * rows and MMS rows joined with their addresses into the seven columns named in COLUMNS, so
 * setCursor can read them by position 0 to 6. MMS dates are scaled from seconds to milliseconds,
 * and for MMS rows the subject is used as the body and decoded with its charset; SMS rows carry cs
 * -1, which makes setCursor skip decoding.
 */
package com.xiaomi.mms.feature.conclusion;

import android.database.Cursor;
import android.text.TextUtils;

import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduPersister;

import java.util.Calendar;

public class SmsRow {
    /**
     * This order must match the positional reads in setCursor and the column aliases in
     * buildQuery's SELECTs.
     */
    public final static String[] COLUMNS = {
            "normalized_date",
            "normalized_date_sent",
            "address",
            "body",
            "cs",
            "msg_box",
            "mx_status",
    };

    public long date = 0;
    public long dateSent = 0;
    public String address;
    public String body;
    public String name;

    protected int charset = -1;
    protected int msgBox;
    protected int mxStatus;

    private boolean special = false;
    /**
     * Points at the row the fields were read from; it moves when the caller advances the cursor.
     */
    protected Cursor cursor;

    public SmsRow() {
    }

    /**
     * Shares the same cursor object instead of copying it.
     */
    public SmsRow(SmsRow copy) {
        date = copy.date;
        dateSent = copy.dateSent;
        address = copy.address;
        body = copy.body;
        charset = copy.charset;
        msgBox = copy.msgBox;
        mxStatus = copy.mxStatus;
        special = copy.special;
        cursor = copy.cursor;
    }

    public boolean isSpecial() {
        return special;
    }

    public void setCursor(Cursor cursor) {
        date = cursor.getLong(0);
        dateSent = cursor.getLong(1);
        address = cursor.getString(2);
        body = cursor.getString(3);
        try {
            charset = cursor.getInt(4);
            // -1 marks SMS rows from the query. An MMS subject with a charset is decoded again
            // from the bytes PduPersister.getBytes returns for the stored string.
            if (charset != -1 && !TextUtils.isEmpty(body)) { // pdu type
                EncodedStringValue val = new EncodedStringValue(charset, PduPersister.getBytes(body));
                body = val.getString();
            }
        } catch (Throwable e) {
            throw e;
        }
        msgBox = cursor.getInt(5);
        mxStatus = cursor.getInt(6);
        // special is worked out again from the address on every row, so it never carries over from
        // the previous row.
        special = ConclusionUtils.isPhoneNumber(address);
        this.cursor = cursor;
    }

    public static String getYearQuery(int year) {
        return buildYearQuery(year);
    }

    public static long getYearEndTime(int year) {
        return getYearEndMillis(year);
    }

    /**
     * The range runs from midnight on 1 January of year to midnight on 1 January of the next year,
     * in the default time zone; clear() resets the time fields to midnight.
     */
    public static String buildYearQuery(int year) {
        Calendar cd = Calendar.getInstance();
        cd.clear();
        cd.set(year, Calendar.JANUARY, 1);
        long start = cd.getTimeInMillis();

        cd.clear();
        cd.set(year + 1, Calendar.JANUARY, 1);
        long end = cd.getTimeInMillis();

        return buildQuery(start, end);
    }

    /**
     * Returns the same instant that buildYearQuery uses as its upper bound.
     */
    public static long getYearEndMillis(int year) {
        Calendar cd = Calendar.getInstance();
        cd.clear();
        cd.set(year + 1, Calendar.JANUARY, 1);
        return cd.getTimeInMillis();
    }

    public static String buildQuery(long start, long end) {
        // SQL BETWEEN includes both bounds.
        String range = "(normalized_date between " + start + " and " + end + ")";

        // UNION drops rows that are identical in both halves, ORDER BY puts the oldest first, and
        // LIMIT 0, -1 means no row limit in SQLite.
        final String queryFromPattern = "SELECT %s FROM (%s UNION %s) ORDER BY normalized_date ASC LIMIT 0, -1";
        final String smsQueryPattern = "SELECT distinct date as normalized_date, date_sent as normalized_date_sent, address, body, -1 as cs, type as msg_box, mx_status FROM sms WHERE (deleted = 0) AND %s AND (type != 3)";
        // MMS date is in seconds, so date * 1000 + date_ms_part gives milliseconds; for example,
        // 100 and 250 give 100250.
        final String mmsQueryPattern = "SELECT distinct date * 1000 + date_ms_part as normalized_date, date_sent * 1000 as normalized_date_sent, address, sub as body, sub_cs as cs, msg_box, mx_status FROM pdu join addr on pdu._id = addr.msg_id WHERE (deleted = 0) AND %s AND (msg_box != 3 AND (m_type = 128 OR m_type = 132 OR m_type = 130)) AND (msg_box = 1 AND type = 137 OR msg_box != 1 AND type IN (129,130,151))";
        final String columns = TextUtils.join(",", COLUMNS);

        String smsQuery = String.format(smsQueryPattern, range);
        String mmsQuery = String.format(mmsQueryPattern, range);
        // range is filled into both subqueries first; then columns and the two subqueries fill the
        // outer pattern's three %s in order.
        String query = String.format(queryFromPattern, columns, smsQuery, mmsQuery);
        return query;
    }
}
