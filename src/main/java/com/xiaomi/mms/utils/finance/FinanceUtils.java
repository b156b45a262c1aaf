/*
 * Static helpers for the finance report, built around buildReport. Date keys, period labels and
 * month ranges feed it. It counts sent messages, counts and values messages with a non-zero
 * mx_status, loads bills when patterns load, ranks frequent contacts and service senders, and
 * saves the result in FinanceCache. Each query reads the MmsSmsDatabaseHelper database and logs
 * SQLite and cursor errors instead of throwing, so a failed step just leaves its fields unset. The
 * class also schedules the daily update alarm and opens the SMS composer.
 */
package com.xiaomi.mms.utils.finance;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.android.mms.MmsApp;
import com.android.mms.data.Contact;
import com.android.mms.ui.MessageUtils;
import com.android.mms.util.MmsPreferenceManager;
import com.miui.cloudservice.mms.UnsignedShorts;
import com.miui.mmslite.R;
import com.xiaomi.mms.gray.upgrade.BuildFlags;
import com.xiaomi.mms.providers.MmsSmsDatabaseHelper;
import com.xiaomi.mms.utils.FinanceAccount;
import com.xiaomi.mms.utils.finance.a.PatternLoader;
import com.xiaomi.mms.utils.finance.store.FinanceCache;
import com.xiaomi.mms.utils.log.LogHelper;

import app.util.IoUtils;
import mifx.miui.provider.ContactFilter;
import mifx.miui.telephony.ParsedNumber;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FinanceUtils {
    /**
     * Fixed once from BuildFlags.DEBUG when the class loads.
     */
    public static final boolean GRAY_ENABLED = BuildFlags.DEBUG;

    public static void notifyFinanceReceiver(Context context) {
        context.sendBroadcast(new Intent(context, FinanceReceiver.class));
    }

    public static void scheduleDailyUpdate(Context context) {
        // normalizeDate first adjusts the current time. Then add(5, 1) moves it one day ahead
        // (field 5 is DAY_OF_MONTH), and FinanceScheduler.randomOffset is added to the millisecond
        // time before the alarm is set.
        Calendar calendar = Calendar.getInstance();
        FinanceScheduler.normalizeDate(calendar, true);
        calendar.add(5, 1);
        FinanceScheduler.scheduleAlarm(context, calendar.getTimeInMillis() + FinanceScheduler.randomOffset());
    }

    public static boolean isFinanceEnabled() {
        // Counts as enabled when the preference has never been written.
        return MmsPreferenceManager.getMmsSharedPreferences(MmsApp.getApplication()).getBoolean("preference_finance_enabled", true);
    }

    /**
     * A piecewise map capped at 99. Up to 90, the input is divided by 1.5. After that, each
     * ten-point band needs 40, 80, 160, then 320 inputs. Integer division truncates: 100 gives
     * (10/4)+60 = 62, 90 gives 60, 129 gives 69, and 689 gives 9+90 = 99.
     */
    public static int computeScore(int i) {
        if (i <= 90) {
            return (int) (i / 1.5);
        }
        if (i < 130) {
            return ((i - 90) / 4) + 60;
        }
        if (i < 210) {
            return ((i - 130) / 8) + 70;
        }
        if (i < 370) {
            return ((i - 210) / 16) + 80;
        }
        return i < 690 ? ((i - 370) / 32) + 90 : 99;
    }

    /**
     * Builds a yyyyMMdd-shaped number; Calendar months start at zero, hence the +1. Case 2 pins
     * January first (year*10000 + 101), case 3 pins the first of the month, and cases 4 and 5 use
     * the exact day. Any other flag gives -1.
     */
    public static long getDateKey(Calendar calendar, int i) {
        switch (UnsignedShorts.toUnsignedShort(i)) {
            case 2:
                return ((long) (calendar.get(1) * 10000)) + 101;
            case 3:
                return ((long) ((calendar.get(1) * 10000) + ((calendar.get(2) + 1) * 100))) + 1;
            case 4:
            case 5:
                return (long) ((calendar.get(1) * 10000) + ((calendar.get(2) + 1) * 100) + calendar.get(5));
            default:
                return -1;
        }
    }

    /**
     * Reads j as a key from getDateKey. Dividing by 10000 leaves the year, dividing by 100 leaves
     * year and month, and cases 4 and 5 print the key whole. Each case adds its localized suffix;
     * an unmatched flag gives "unknown".
     */
    public static String formatPeriod(Context context, long j, int i) {
        String str = "unknown";
        switch (UnsignedShorts.toUnsignedShort(i)) {
            case 1:
                return String.format("%s", context.getString(R.string.finance_report_type_all));
            case 2:
                return String.format("%d%s", Long.valueOf(j / 10000), context.getString(R.string.finance_report_type_year));
            case 3:
                return String.format("%d%s", Long.valueOf(j / 100), context.getString(R.string.finance_report_type_month));
            case 4:
                return String.format("%d%s", Long.valueOf(j), context.getString(R.string.finance_report_type_week));
            case 5:
                return String.format("%d%s", Long.valueOf(j), context.getString(R.string.finance_report_type_day));
            default:
                return str;
        }
    }

    /**
     * Maps a report kind (1 all time, 2 last month, 3 this month, matching buildReport) to the
     * flag stored as reportType and passed to getDateKey. Other kinds give -1.
     */
    public static int getTypeFlags(int i) {
        switch (i) {
            case 1:
                return 65537;
            case 2:
                return 3;
            case 3:
                return 65539;
            default:
                return -1;
        }
    }

    /**
     * Builds and saves one report for kind i. Each query step has its own try, so a failure in one
     * step does not stop the later ones.
     */
    public static void buildReport(Context context, int i) {
        FinanceReportData financeReportData = new FinanceReportData();
        String[] range = null;
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        // date records when the report was built, while reportDate below is the key of the period
        // it covers.
        financeReportData.date = gregorianCalendar.getTimeInMillis();
        int typeFlags = getTypeFlags(i);
        switch (i) {
            case 1:
                range = new String[]{"0", String.valueOf(System.currentTimeMillis())};
                financeReportData.reportType = 65537;
                break;
            case 2:
                range = getLastMonthRange();
                // Last month's report must be keyed by last month, so the calendar steps back one
                // month before getDateKey reads it.
                gregorianCalendar.add(2, -1);
                financeReportData.reportType = 3;
                break;
            case 3:
                range = getThisMonthRange();
                financeReportData.reportType = 65539;
                break;
            default:
                LogHelper.error("FinanceUtils", "Not supported type. type=" + i);
                break;
        }
        financeReportData.reportDate = getDateKey(gregorianCalendar, typeFlags);
        // SMS dates are in milliseconds, MMS (pdu) dates in seconds
        String[] rangeSeconds = new String[]{String.valueOf(Long.parseLong(range[0]) / 1000), String.valueOf(Long.parseLong(range[1]) / 1000)};
        // Placeholder order matters here. The first two bind SMS dates in milliseconds and the
        // last two bind MMS dates in seconds, matching the sms-then-pdu order of every query that
        // takes this array.
        String[] queryArgs = new String[]{range[0], range[1], rangeSeconds[0], rangeSeconds[1]};
        SQLiteDatabase readableDatabase = MmsSmsDatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = null;
        try {
            // Adds sent SMS (type 2) and MMS with m_type 128 into one scalar. The trailing "from
            // sms" repeats that sum once per sms row, and only the first row is read.
            String str = "select (select count(*) from sms where type=2 and date between ? and ?) + (select count(*) from pdu where m_type=128 and date between ? and ?) from sms;";
            cursor = readableDatabase.rawQuery(str, queryArgs);
            if (cursor != null && cursor.moveToFirst()) {
                financeReportData.msgCount = cursor.getInt(0);
            }
        } catch (SQLiteException e) {
            LogHelper.error("FinanceUtils", "database error: " + e.getMessage());
        } catch (CursorIndexOutOfBoundsException e) {
            LogHelper.error("FinanceUtils", "cursor error: " + e.getMessage());
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        try {
            cursor = readableDatabase.rawQuery("select count(*) from sms where mx_status!=0 and type=2 and date between ? and ?;", range);
            if (cursor != null && cursor.moveToFirst()) {
                financeReportData.mxCount = cursor.getInt(0);
                // Flagged SMS are valued at 0.1 each here and flagged MMS at 0.3 each below. For
                // example, 5 SMS and 2 MMS give mxCount 7, mxMoney 0.5 + 0.6 = 1.1, and mxPercent
                // computeScore(7) = 4.
                financeReportData.mxMoney = ((double) financeReportData.mxCount) * 0.1d;
            }
        } catch (SQLiteException e) {
            LogHelper.error("FinanceUtils", "database error: " + e.getMessage());
        } catch (CursorIndexOutOfBoundsException e) {
            LogHelper.error("FinanceUtils", "cursor error: " + e.getMessage());
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        try {
            // pdu dates are in seconds, so only rangeSeconds is bound.
            cursor = readableDatabase.rawQuery("select count(*) from pdu where mx_status!=0 and m_type=128 and date between ? and ?;", rangeSeconds);
            if (cursor != null && cursor.moveToFirst()) {
                financeReportData.mxCount += cursor.getInt(0);
                financeReportData.mxMoney += ((double) cursor.getInt(0)) * 0.3d;
            }
        } catch (SQLiteException e) {
            LogHelper.error("FinanceUtils", "database error: " + e.getMessage());
        } catch (CursorIndexOutOfBoundsException e) {
            LogHelper.error("FinanceUtils", "cursor error: " + e.getMessage());
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        financeReportData.mxPercent = computeScore(financeReportData.mxCount);
        PatternLoader patternLoader = new PatternLoader();
        // Bills are loaded for the millisecond range and aggregated only when the patterns load;
        // otherwise records stays unset.
        if (patternLoader.loadPatterns(context)) {
            financeReportData.records = BillInfoLoader.loadBills(context, patternLoader, range);
            financeReportData.aggregate();
        }
        String smsQuery = "select address from sms where (type != 3) and date between ? and ?";
        String mmsQuery = "select address from pdu join addr on pdu._id = addr.msg_id where (msg_box != 3 AND (m_type = 128 OR m_type = 132 OR m_type = 130)) AND (msg_box = 1 AND type = 137 OR msg_box != 1 AND type IN (129,130,151)) and date between ? and ?";
        // UNION ALL keeps one row per message, so the grouped count is the number of SMS plus MMS
        // per address in the range.
        String addressQuery = "select address,count(address) as c from (" + (smsQuery + " UNION ALL " + mmsQuery) + ") group by address";
        Map<String, Integer> hashMap = new HashMap<>();
        try {
            cursor = readableDatabase.rawQuery(addressQuery, queryArgs);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String address = cursor.getString(0);
                    int count = cursor.getInt(1);
                    // Non-phone addresses are dropped. Phone numbers are normalized and their
                    // counts merged, so two spellings of one number add up under one key.
                    if (MessageUtils.isPhoneNumber(address)) {
                        String number = ParsedNumber.parse(address).getNormalizedNumber();
                        if (hashMap.containsKey(number)) {
                            hashMap.put(number, Integer.valueOf(hashMap.get(number).intValue() + count));
                        } else {
                            hashMap.put(number, Integer.valueOf(count));
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            LogHelper.error("FinanceUtils", "database error: " + e.getMessage());
        } catch (CursorIndexOutOfBoundsException e) {
            LogHelper.error("FinanceUtils", "cursor error: " + e.getMessage());
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        List<Map.Entry<String, Integer>> linkedList = new LinkedList<>();
        linkedList.addAll(hashMap.entrySet());
        // Entries are scanned in EntryValueComparator order until both contact lists hold three.
        Collections.sort(linkedList, new EntryValueComparator());
        for (Map.Entry<String, Integer> entry : linkedList) {
            if (financeReportData.helpContacts.size() >= 3 && financeReportData.relationshipContacts.size() >= 3) {
                break;
            }
            String name;
            Contact contact = Contact.get(entry.getKey());
            // Special and finance numbers are skipped. The name comes from the Contact when it
            // exists in the database, otherwise from the contacts provider, and a number with no
            // name is ignored.
            if (!ContactFilter.isSpecialNumber(entry.getKey()) && !FinanceAccount.isFinanceNumber(entry.getKey())) {
                if (contact.existsInDatabase()) {
                    name = contact.getName();
                } else {
                    name = queryContactName(context, entry.getKey());
                }
                if (!TextUtils.isEmpty(name)) {
                    // Contacts with an Mx id go into relationshipContacts with name and count.
                    // Others, unless they are yellow-page numbers, go into helpContacts as bare
                    // numbers.
                    if (contact.hasMxId()) {
                        if (financeReportData.relationshipContacts.size() < 3) {
                            financeReportData.relationshipContacts.add(new NumberRecord(entry.getKey(), name, entry.getValue().intValue()));
                        }
                    } else if (!contact.isYellowPageNumber() && financeReportData.helpContacts.size() < 3) {
                        financeReportData.helpContacts.add(entry.getKey());
                    }
                }
            }
        }
        // Top three addresses of service-provider threads
        String mmsServiceQuery = mmsQuery + " and thread_id in (SELECT _id FROM threads where sp_type>=1)";
        // Uses the same message selection, limited to threads whose sp_type is at least 1. The
        // three addresses with the highest counts become commonService, named through
        // patternLoader.
        String serviceQuery = (smsQuery + " and thread_id in (SELECT _id FROM threads where sp_type>=1)") + " UNION ALL " + mmsServiceQuery;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("select address,count(address) as c from (");
        stringBuilder.append(serviceQuery);
        stringBuilder.append(") group by address order by c desc limit 3");
        try {
            cursor = readableDatabase.rawQuery(stringBuilder.toString(), queryArgs);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    financeReportData.commonService.add(new NumberRecord(patternLoader.queryDisplayName(cursor.getString(0)), cursor.getInt(1)));
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            LogHelper.error("FinanceUtils", "database error: " + e.getMessage());
        } catch (CursorIndexOutOfBoundsException e) {
            LogHelper.error("FinanceUtils", "cursor error: " + e.getMessage());
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        // The report is saved no matter which query steps failed.
        new FinanceCache(context).save(financeReportData);
    }

    /**
     * Returns the start of the first of last month and the start of the first of this month, in
     * local milliseconds. In January, getMonth() - 1 is -1, and the Date constructor rolls that
     * into December of the previous year.
     */
    public static String[] getLastMonthRange() {
        long currentTimeMillis = System.currentTimeMillis();
        Date date = new Date(currentTimeMillis);
        Date date2 = new Date(date.getYear(), date.getMonth() - 1, 1);
        return new String[]{String.valueOf(date2.getTime()), String.valueOf(new Date(date.getYear(), date.getMonth(), 1).getTime())};
    }

    /**
     * Runs from local midnight on the first of this month up to the present moment, in
     * milliseconds.
     */
    public static String[] getThisMonthRange() {
        long currentTimeMillis = System.currentTimeMillis();
        Date date = new Date(currentTimeMillis);
        return new String[]{String.valueOf(new Date(date.getYear(), date.getMonth(), 1).getTime()), String.valueOf(currentTimeMillis)};
    }

    public static void openSmsComposer(Context context, String str) {
        // setPackage keeps the SENDTO smsto intent inside this app's own package.
        context.startActivity(new Intent("android.intent.action.SENDTO", Uri.fromParts("smsto", str, null)).setPackage(context.getPackageName()));
    }

    /**
     * Matches data1 exactly against the given string, so only a number stored in the same form
     * matches. Returns the first display name, or null when nothing matches or the query returns
     * no cursor.
     */
    public static String queryContactName(Context context, String str) {
        Cursor query = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{"display_name"}, "data1 =?", new String[]{str}, null);
        String name = null;
        if (query != null) {
            try {
                if (query.moveToFirst()) {
                    name = query.getString(query.getColumnIndex("display_name"));
                }
            } finally {
                query.close();
            }
        }
        return name;
    }

    public static String getTitle(Context context, long j, int i) {
        // Puts the period label from formatPeriod into the finance_title string.
        return context.getString(R.string.finance_title, new Object[]{formatPeriod(context, j, i)});
    }
}
