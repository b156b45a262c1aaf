package com.xiaomi.mms.utils.finance;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.android.mms.util.MmsPreferenceManager;
import com.xiaomi.mms.utils.log.LogHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * Decides whether a finance report may be sent now, and sets the alarm that triggers the next
 * attempt.
 */
public class FinanceScheduler {
    private static final int mode;
    private Context mContext;

    // days to add to reach the next weekly send day, indexed by day of week
    private final static int[] weekdayOffsets = new int[] {1, 4, 3, 2, 1, 3, 2};

    static {
        // 1 sends a report every month, 2 every week
        mode = 1;
    }

    /**
     * Changes cal in place and returns it. All time fields are cleared to midnight, and with day
     * false the date also resets to the 1st. For example, the 17th at 15:42 becomes the 17th at
     * 00:00, or the 1st at 00:00.
     */
    public static Calendar normalizeDate(Calendar cal, boolean day) {
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int date = day ? cal.get(Calendar.DAY_OF_MONTH) : 1;
        cal.clear();
        cal.set(year, month, date);

        return cal;
    }

    /**
     * Uses a new Calendar in the default time zone, so the caller's calendars are untouched.
     */
    public static Calendar normalizeMillis(long millis, boolean day) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);

        return normalizeDate(cal, day);
    }

    public FinanceScheduler(Context context) {
        mContext = context;
    }

    private long nextWeeklySendTime() {
        // next weekly send day, at a random time of that day
        Calendar now = Calendar.getInstance();
        normalizeDate(now, true);   // normalized to 00:00 of today.

        return now.getTimeInMillis() +
                weekdayOffsets[now.get(Calendar.DAY_OF_WEEK)] * DateUtils.DAY_IN_MILLIS +
                randomOffset();
    }

    private long nextMonthlySendTime() {
        // first day of next month, at a random time of that day
        Calendar next = Calendar.getInstance();
        normalizeDate(next, false); // normalized to 00:00 of the first day of this month.
        // Adding a month rolls December over into January of the next year.
        next.add(Calendar.MONTH, 1);   // advance one month

        return next.getTimeInMillis() + randomOffset();
    }

    boolean isAvailable() {
        // A stored 0 reads as the epoch, so in monthly mode the first check always passes.
        int sentTime = MmsPreferenceManager.getMmsSharedPreferences(mContext).getInt("preference_finance_lastmonth", 0);
        // SECOND_IN_MILLIS is a long, so the product is computed as a long and does not overflow
        // int.
        long sentTimeAbs = sentTime * DateUtils.SECOND_IN_MILLIS;
        Calendar now = Calendar.getInstance();
        Calendar last = Calendar.getInstance();
        last.setTimeInMillis(sentTimeAbs);
        boolean accessible = false;

        if (mode == 2) {
            // only one money report every week.
            int thisWkDay = now.get(Calendar.DAY_OF_WEEK);
            int lastWkDay = (int) (sentTimeAbs % 100);
            accessible = thisWkDay != lastWkDay;

        } else {
            // only one money report every month.
            Calendar cleanNow = normalizeMillis(now.getTimeInMillis(), false);
            normalizeDate(last, false);

            // Compares first-of-month midnights, so any send earlier in the same month blocks
            // another.
            accessible = cleanNow.getTimeInMillis() != last.getTimeInMillis();
        }

        if (accessible) {
            // reports are only sent from 10:00 to 20:59
            int hour = now.get(Calendar.HOUR_OF_DAY);
            if (hour < 10) {  // pushing too early
                // reschedule
                Calendar today = normalizeMillis(now.getTimeInMillis(), true);
                // The refused attempt is retried by an alarm at a random time from 10:00 today.
                scheduleAlarm(mContext, today.getTimeInMillis() + randomOffset());
                accessible = false;

            } else if (hour > 20) { // pushing too late
                // do not push
                accessible = false;
            }

            if (!accessible) {
               LogHelper.error("FinanceTimeManager", String.format("error sending time:%s", new SimpleDateFormat("yyyy-M-d H:m:s").format(now.getTime())));
            }
        }

        return accessible;
    }

    /**
     * The key name says last month, but it holds whichever mark the mode writes. As an int, the
     * seconds value only covers times up to 2^31 - 1 seconds after the epoch.
     */
    void saveLastSendMark() {
        Calendar now = Calendar.getInstance();
        int mark = 0;

        if (mode == 2) {
            // store the day of week, offset by 100.
            mark = now.get(Calendar.DAY_OF_WEEK) + 100;

        } else {
            // store the time in seconds.
            mark = (int) (now.getTimeInMillis() / DateUtils.SECOND_IN_MILLIS);
        }

        // commit writes synchronously, so the next isAvailable call sees this mark.
        MmsPreferenceManager.getMmsSharedPreferences(mContext).edit().putInt("preference_finance_lastmonth", mark).commit();
    }

    void scheduleNext() {
        long next = (mode == 2) ? nextWeeklySendTime() : nextMonthlySendTime();
        scheduleAlarm(mContext, next);
    }

    /**
     * The same intent and request code 0 give the same PendingIntent, so each call replaces any
     * alarm set earlier. RTC_WAKEUP fires even while the device sleeps.
     */
    static void scheduleAlarm(Context context, long millis) {
        Intent intent = new Intent(context, FinanceReceiver.class);
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, millis, pending);

        LogHelper.error("FinanceTimeManager", String.format("sending time:%s", new SimpleDateFormat("yyyy-M-d H:m:s").format(new Date(millis))));
    }

    static long randomOffset() {
        // Seeded with the current time, so calls within the same millisecond return the same
        // offset.
        Random random = new Random(System.currentTimeMillis());
        // a random time of day from 10:00 to about 19:55
        return (random.nextInt(35700) + 36000) * DateUtils.SECOND_IN_MILLIS;
    }
}
