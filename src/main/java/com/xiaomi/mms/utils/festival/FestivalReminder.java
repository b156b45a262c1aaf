/*
 * Posts a festival greeting into the SMS inbox once for each running festival, and keeps small
 * helpers around it. showFestivalReminder asks FestivalStartUtils for the current festival and
 * compares its start time with the last reminder time kept in the MMS shared preferences. Only
 * when the reminder is due does it call insertFestivalMessage, which writes an inbox row and
 * refreshes the new-message indicator. The reminder time is written after the insert, so an insert
 * that throws leaves it unchanged. fetchStartInfo separately hands a festival type to
 * StartInfoFetchTask on a background thread.
 */
package com.xiaomi.mms.utils.festival;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;

import com.xiaomi.mms.providers.MmsSmsProviderUris;
import com.xiaomi.mms.providers.SmsProviderContract;

import com.android.mms.MmsApp;
import com.android.mms.transaction.MessagingNotification;
import com.android.mms.util.MmsPreferenceManager;
import com.miui.mmslite.R;
import com.xiaomi.channel.tools.AsyncTaskUtils;
import com.xiaomi.mms.utils.FinanceAccount;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;

public class FestivalReminder {
    public static HashMap<String, HashSet<String>> festivalSets = new HashMap();

    static {
        new HashSet<String>().add("");
    }

    public static void showFestivalReminder(Context context, boolean forceToReminder) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Calendar field 11 is HOUR_OF_DAY, so hour runs from 0 to 23 in the device time zone.
        int hour = calendar.get(11);
        // Unless forced, reminders only go out from 10:00 up to 19:59; at 20:00 the check fails
        // and a later call has to try again.
        if (forceToReminder || (hour >= 10 && hour < 20)) {
            FestivalStartInfo currentInfo = FestivalStartUtils.getCurrentFestival();
            if (currentInfo != null) {
                SharedPreferences sharedPreferences = MmsPreferenceManager.getMmsSharedPreferences(MmsApp.getApplication());
                // A reminder goes out once per festival: after it, the stored time is later than
                // startTime, so later calls during the same festival skip; the default -1 lets the
                // first one through.
                if (sharedPreferences.getLong("festival_last_remind_time", -1) < currentInfo.startTime) {
                    insertFestivalMessage(context, currentInfo.name);
                    sharedPreferences.edit().putLong("festival_last_remind_time", System.currentTimeMillis()).commit();
                }
            }
        }
    }

    public static void insertFestivalMessage(Context context, String festivalName) {
        insertSmsRecord(context, festivalName);
    }

    private static long insertSmsRecord(Context context, String festivalName) {
        String message = formatFestivalTitle(context, festivalName);
        // One timestamp is reused for date and date_sent so both columns match.
        long currentTime = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("address", FinanceAccount.getNumber());
        values.put("date", Long.valueOf(currentTime));
        values.put("date_sent", Long.valueOf(currentTime));
        values.put("protocol", Integer.valueOf(0));
        values.put("read", Integer.valueOf(0));
        values.put("seen", Integer.valueOf(0));
        values.put("reply_path_present", Integer.valueOf(0));
        values.put("service_center", Integer.valueOf(0));
        values.put("mx_type", Integer.valueOf(11));
        values.put("body", message);
        values.put("disable_merge_local_key", Integer.valueOf(0));
        // The thread is looked up or created for the same number used as the address, so the
        // message lands in that conversation.
        values.put("thread_id", Long.valueOf(MmsSmsProviderUris.getOrCreateThreadId(context, FinanceAccount.getNumber())));
        values.put("mx_status", Integer.valueOf(65537));
        values.put("sim_id", Integer.valueOf(0));
        // The row goes into the inbox sub-path of the SMS provider; the returned Uri ends with the
        // new row id, which is parsed on return.
        Uri result = SqliteWrapper.insert(context, context.getContentResolver(),
                Uri.withAppendedPath(SmsProviderContract.CONTENT_URI, "inbox"), values);
        // Refreshes the unread indicator so the inserted message, stored with read 0, shows up.
        MessagingNotification.blockingUpdateNewMessageIndicator(context, true, false);
        return Long.parseLong(result.getLastPathSegment());
    }

    public static String formatFestivalTitle(Context context, String festivalName) {
        return String.format(context.getString(R.string.festival_sms_title_format), festivalName);
    }

    /**
     * True when more than a full day has passed or the two times fall on different local days; for
     * 23:00 and 01:00 the next day the gap is two hours, but the days differ, so it is due.
     */
    public static boolean isRemindDue(long currentTime, long lastRemindTime) {
        return currentTime - lastRemindTime > 86400000 || !FestivalStartUtils.isSameDay(currentTime, lastRemindTime);
    }

    public static void fetchStartInfo(int festivalType) {
        // Runs the request off the main thread; nothing here waits for or reads its outcome.
        AsyncTaskUtils.executeDefault(new StartInfoFetchTask(festivalType), new Void[0]);
    }
}
