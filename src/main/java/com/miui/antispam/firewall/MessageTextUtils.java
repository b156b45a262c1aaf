package com.miui.antispam.firewall;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;

import com.miui.mmslite.R;
import com.xiaomi.mms.providers.MmsSmsContract;
import com.xiaomi.mms.providers.MmsSmsProviderUris;

import java.util.Calendar;

import mifx.miui.provider.MmsLiteSettings;
import mifx.miui.telephony.ParsedNumber;
import mifx.miui.telephony.PhoneNumberUtils2;

/**
 * The anti-spam actions the lists, the log and the rest of the app share: list changes, quiet
 * hours, the actions on a number, and its name and location.
 */
public final class MessageTextUtils {
    private static final int QUIET_MODE_NOTIFICATION_ID = 799;

    private MessageTextUtils() {
    }

    /** Asks to add the numbers to the blacklist (AddAntiSpam, mode 0). */
    public static void addToBlacklist(Context context, String[] numbers) {
        addNumbers(context, numbers, 0);
    }

    /** Asks to add the numbers to the whitelist (AddAntiSpam, mode 2). */
    public static void addToWhitelist(Context context, String[] numbers) {
        addNumbers(context, numbers, 2);
    }

    private static void addNumbers(Context context, String[] numbers, int mode) {
        Intent intent = new Intent().setClassName(context, "com.miui.antispam.firewall.AddAntiSpam");
        intent.putExtra("mode", mode);
        intent.putExtra("numbers", numbers);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * After the number left the blacklist: its messages that were blocked because it was listed
     * (block_type 5) go back to the inbox.
     */
    public static void unblockNumber(Context context, String number) {
        ContentValues values = new ContentValues();
        values.put("block_type", 0);
        context.getContentResolver().update(getMessagesUriByNumber(PhoneNumberUtils2.normalizeNumber(number)),
                values, "block_type=?", new String[]{"5"});
    }

    /**
     * Sets the alarms that switch quiet mode on at the start time and off at the end time, at
     * their next coming, or cancels them when the timer is off.
     */
    public static void applyAutoTime(Context context) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent on = autoTimeIntent(context, "com.miui.antispam.AUTO_TIME_TURN_ON");
        PendingIntent off = autoTimeIntent(context, "com.miui.antispam.AUTO_TIME_TURN_OFF");
        alarms.cancel(on);
        alarms.cancel(off);
        if (MmsLiteSettings.isAutoTimerEnabled(context)) {
            alarms.set(AlarmManager.RTC_WAKEUP, nextTime(MmsLiteSettings.getQuietStartTime(context)), on);
            alarms.set(AlarmManager.RTC_WAKEUP, nextTime(MmsLiteSettings.getQuietEndTime(context)), off);
        }
    }

    private static PendingIntent autoTimeIntent(Context context, String action) {
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** The next time of day at the minute since midnight, today or tomorrow. */
    private static long nextTime(int minute) {
        Calendar time = Calendar.getInstance();
        long now = time.getTimeInMillis();
        time.set(Calendar.HOUR_OF_DAY, minute / 60);
        time.set(Calendar.MINUTE, minute % 60);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        if (time.getTimeInMillis() <= now) {
            time.add(Calendar.DAY_OF_MONTH, 1);
        }
        return time.getTimeInMillis();
    }

    /** Alarms do not outlive a reboot: they are set again. */
    public static void onBootCompleted(Context context) {
        applyAutoTime(context);
    }

    /** Quiet hours began: the alarm for the next day is set. */
    public static void onQuietModeTurnedOn(Context context) {
        applyAutoTime(context);
    }

    /** Quiet hours ended: the alarm for the next day is set. */
    public static void onQuietModeTurnedOff(Context context) {
        applyAutoTime(context);
    }

    /** Shows a lasting notification while quiet mode is on, and removes it when it goes off. */
    public static void updateQuietModeNotification(Context context, boolean enabled) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!enabled) {
            nm.cancel(QUIET_MODE_NOTIFICATION_ID);
            return;
        }
        Intent intent = new Intent("android.intent.action.MMSLITE_SET_FIREWALL").setPackage(context.getPackageName());
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.stat_notify_firewall_hit)
                .setContentTitle(context.getString(R.string.quiet_mode_on))
                .setContentText(context.getString(R.string.quiet_mode_on_summary))
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .getNotification();
        nm.notify(QUIET_MODE_NOTIFICATION_ID, notification);
    }

    public static void callNumber(Context context, String number) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
    }

    public static void sendSms(Context context, String number) {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", number, null))
                .setPackage(context.getPackageName()));
    }

    public static void viewContact(Context context, String number) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number))));
    }

    /** Opens the contact editor with the number, to save it under a name. */
    public static void markNumber(Context context, String number) {
        context.startActivity(new Intent(Intent.ACTION_INSERT_OR_EDIT)
                .setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE)
                .putExtra(ContactsContract.Intents.Insert.PHONE, number));
    }

    public static void showBlockedSmsLog(Context context, String number) {
        viewThread(context, number);
    }

    /** Opens the conversation with the address. */
    public static void viewThread(Context context, String address) {
        long threadId = MmsSmsProviderUris.getOrCreateThreadId(context, address);
        context.startActivity(new Intent().setClassName(context, "com.android.mms.ui.ComposeMessageRouterActivity")
                .putExtra("thread_id", threadId));
    }

    /** How many blocked messages the number sent. */
    public static int getBlockedSmsCount(Context context, String number) {
        Uri uri = getMessagesUriByNumber(number).buildUpon().appendQueryParameter("blocked_flag", "1").build();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_id"}, null, null, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /** The contact name of the number, or null. */
    public static String getDisplayName(Context context, String number) {
        if (FirewallSession.sNameCache.containsKey(number)) {
            return FirewallSession.sNameCache.get(number);
        }
        return lookupNameAndTag(context, number).first;
    }

    /** The number as the user would write it. */
    public static String getDisplayAddress(Context context, String number) {
        return ParsedNumber.format(context, number);
    }

    /** Looks up the number's name and location into the session caches. */
    public static void prepareNumber(Context context, String number) {
        Pair<String, String> info = lookupNameAndTag(context, number);
        FirewallSession.sHasLookupInfo.put(number, info.first != null || info.second != null);
        if (info.first != null) {
            FirewallSession.sNameCache.put(number, info.first);
        }
        if (info.second != null) {
            FirewallSession.sTagCache.put(number, " | " + info.second);
        }
    }

    /** The contact name and the location of the number, each null when unknown. */
    public static Pair<String, String> lookupNameAndTag(Context context, String number) {
        String name = null;
        if (!TextUtils.isEmpty(number)) {
            Cursor cursor = context.getContentResolver().query(
                    Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                    new String[]{"display_name"}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        name = cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        String location = TextUtils.isEmpty(number) || number.contains("*") ? null
                : PhoneNumberUtils2.getLocation(context, number);
        return new Pair<String, String>(name, location);
    }

    /** The date in the column as a short relative time, with the time of day when asked. */
    public static String formatTime(Context context, Cursor cursor, int column, boolean withTime) {
        long date = cursor.getLong(column);
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL;
        if (withTime) {
            flags |= DateUtils.FORMAT_SHOW_TIME;
        }
        return DateUtils.formatDateTime(context, date, flags);
    }

    /** The column's text, or null for a null cursor. */
    public static String getColumnString(Cursor cursor, int column) {
        return cursor == null ? null : cursor.getString(column);
    }

    /** The messages the number sent or received, in the message store. */
    public static Uri getMessagesUriByNumber(String number) {
        return Uri.withAppendedPath(MmsSmsContract.CONTENT_FILTER_BYPHONE_URI, number);
    }
}
