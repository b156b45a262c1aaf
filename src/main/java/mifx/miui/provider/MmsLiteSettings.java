/*
 * Wraps Settings.System integer keys in getter and setter pairs for quiet mode, blacklist, VIP and
 * SMS filter options. Boolean options are stored as 1 or 0, and each boolean getter treats only a
 * stored value of exactly 1 as enabled. Every getter supplies its own default for an unset key, so
 * changing a default changes behaviour for users who never touched the option.
 */
package mifx.miui.provider;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public final class MmsLiteSettings {
    public static boolean isQuietModeEnabled(Context context) {
        // Unset reads as 0, so quiet mode starts out off.
        return 1 == Settings.System.getInt(context.getContentResolver(), "quiet_mode_enable", 0);
    }

    public static void setQuietModeEnabled(Context context, boolean enabled) {
        // The broadcast is sent before the value is stored and carries the new state in its extra,
        // so a receiver that reads the setting instead of the extra may still see the old value.
        Intent notification = new Intent("miui.intent.action.MMSLITE_QUIET_MODE_NOTIFICATION");
        notification.putExtra("miui.intent.extra.QUIET_MODE_ENABLE", enabled);
        context.sendBroadcast(notification);
        Settings.System.putInt(context.getContentResolver(), "quiet_mode_enable", enabled ? 1 : 0);
    }

    public static int getVipList(Context context) {
        // Stored and returned as a plain int with no range check; unset reads as 0.
        return Settings.System.getInt(context.getContentResolver(), "vip_list_for_qm", 0);
    }

    public static void setVipList(Context context, int vip) {
        Settings.System.putInt(context.getContentResolver(), "vip_list_for_qm", vip);
    }

    public static boolean isAutoTimerEnabled(Context context) {
        return 1 == Settings.System.getInt(context.getContentResolver(), "auto_timer_of_qm_enable",
                0);
    }

    public static void setAutoTimerEnabled(Context context, boolean enabled) {
        Settings.System.putInt(context.getContentResolver(), "auto_timer_of_qm_enable", enabled ? 1
                : 0);
    }

    public static int getQuietStartTime(Context context) {
        // Start and end times are stored as ints with no range check; unset they read as 1380 and
        // 420.
        return Settings.System.getInt(context.getContentResolver(), "start_time_of_qm", 1380);
    }

    public static void setQuietStartTime(Context context, int time) {
        Settings.System.putInt(context.getContentResolver(), "start_time_of_qm", time);
    }

    public static int getQuietEndTime(Context context) {
        return Settings.System.getInt(context.getContentResolver(), "end_time_of_qm", 420);
    }

    public static void setQuietEndTime(Context context, int time) {
        Settings.System.putInt(context.getContentResolver(), "end_time_of_qm", time);
    }

    public static int getBlacklistCallAction(Context context) {
        // Unset reads as 2; the value is returned as stored, without validation.
        return Settings.System.getInt(context.getContentResolver(), "call_act_of_bl", 2);
    }

    public static void setBlacklistCallAction(Context context, int action) {
        Settings.System.putInt(context.getContentResolver(), "call_act_of_bl", action);
    }

    public static boolean isVipCallActionEnabled(Context context) {
        // Unlike most switches here, this one defaults to 1, so VIP call handling is on until
        // turned off.
        return 1 == Settings.System.getInt(context.getContentResolver(), "call_act_of_vip", 1);
    }

    public static void setVipCallActionEnabled(Context context, boolean enabled) {
        int action = enabled ? 1 : 0;
        Settings.System.putInt(context.getContentResolver(), "call_act_of_vip", action);
    }

    public static void setPrivateCallActionEnabled(Context context, boolean enabled) {
        int action = enabled ? 1 : 0;
        Settings.System.putInt(context.getContentResolver(), "call_act_of_private", action);
    }

    public static boolean isRepeatedCallActionEnabled(Context context) {
        return 1 == Settings.System.getInt(context.getContentResolver(), "call_act_of_repeated", 0);
    }

    public static void setRepeatedCallActionEnabled(Context context, boolean enabled) {
        Settings.System.putInt(context.getContentResolver(), "call_act_of_repeated", enabled ? 1
                : 0);
    }

    public static boolean isBlacklistNotificationShown(Context context) {
        // Defaults to 1, so blacklist notifications are shown until turned off.
        return 1 == Settings.System.getInt(context.getContentResolver(),
                "show_blacklist_notification", 1);
    }

    public static void setBlacklistNotificationShown(Context context, boolean show) {
        Settings.System.putInt(context.getContentResolver(), "show_blacklist_notification", show ? 1
                : 0);
    }

    public static int getBlacklistSmsAction(Context context) {
        // Unset reads as 2; ContactFilter.getFilterAction returns 1 when this is 1 and 2 for any
        // other value.
        return Settings.System.getInt(context.getContentResolver(), "sms_act_of_bl", 2);
    }

    public static void setBlacklistSmsAction(Context context, int action) {
        Settings.System.putInt(context.getContentResolver(), "sms_act_of_bl", action);
    }

    public static boolean isSmsFilterEnabled(Context context) {
        // Defaults to 1, so the content filter in ContactFilter runs until turned off.
        return 1 == Settings.System.getInt(context.getContentResolver(), "sms_act_of_filter", 1);
    }

    public static void setSmsFilterEnabled(Context context, boolean enabled) {
        Settings.System.putInt(context.getContentResolver(), "sms_act_of_filter", enabled ? 1 : 0);
    }

    public static boolean isUnknownSmsFilterEnabled(Context context) {
        // Defaults to 0; when enabled, ContactFilter treats every non-contact sender like a
        // blacklisted one.
        return 1 == Settings.System.getInt(context.getContentResolver(), "sms_act_of_unknown", 0);
    }

    public static void setUnknownSmsFilterEnabled(Context context, boolean enabled) {
        Settings.System
                .putInt(context.getContentResolver(), "sms_act_of_unknown", enabled ? 1 : 0);
    }

    public static void setBlacklistCount(Context context, int count) {
        Settings.System.putInt(context.getContentResolver(), "black_list_count", count);
    }
}
