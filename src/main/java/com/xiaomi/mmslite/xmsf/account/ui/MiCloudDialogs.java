/*
 * Static helpers for the cloud settings screens, holding no state between calls. They show
 * SimpleDialogFragment alerts on the activity's fragment manager, each under its own tag. They
 * also refresh a sync preference from ContentResolver sync state, style a three-part notice, and
 * test the SIM slots. showReactivateIfNeeded passes its state on to showReactivateDialog, and
 * checkSimReady shows its dialog only when no slot passes.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.accounts.Account;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SyncInfo;
import android.content.SyncStatusInfo;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.widget.TextView;

import com.miui.mmslite.R;
import com.xiaomi.mmslite.xmsf.account.ActivateService;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import mifx.miui.msim.manager.SimTelephonyApi;
import mifx.miui.msim.manager.TelephonyManagerFactory;
import mifx.miui.net.CloudClient;
import mifx.miui.widget.SimpleDialogFragment;

public class MiCloudDialogs {
    public static void showSendSmsDialog(Activity activity, DialogInterface.OnClickListener onClickListener,
                                         DialogInterface.OnDismissListener onDismissListener) {
        // The notice text depends on whether CloudClient reports a domestic SIM; cancel has no
        // listener, and the dismiss listener is attached separately from the activate button.
        SimpleDialogFragment dialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(1).setTitle(activity.getString(R.string.send_sms_for_sync_title)).setMessage(activity.getString(CloudClient.isDomesticSim(activity) ? R.string.send_sms_for_sync_notice : R.string.send_int_sms_for_sync_notice)).create();
        dialog.setNegativeButton(android.R.string.cancel, null);
        dialog.setPositiveButton(R.string.btn_activate, onClickListener);
        dialog.setOnDismissListener(onDismissListener);
        dialog.show(activity.getFragmentManager(), "SendSMSProgress");
    }

    public static void showAlertDialog(Activity activity, int titleId, int msgId) {
        SimpleDialogFragment dialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(1).setTitle(activity.getString(titleId)).setMessage(activity.getString(msgId)).create();
        dialog.setPositiveButton(android.R.string.ok, null);
        dialog.show(activity.getFragmentManager(), "AlertDialog");
    }

    public static void showReactivateDialog(Activity activity, int activateStatus,
                                            DialogInterface.OnClickListener onReactivateListener,
                                            DialogInterface.OnClickListener onCancelListener,
                                            DialogInterface.OnDismissListener onDismissListener) {
        SimpleDialogFragment.AlertDialogFragmentBuilder builder = new SimpleDialogFragment.AlertDialogFragmentBuilder(1)
                .setTitle(activity.getString(R.string.activate_fail_notification_title));
        // Only status 7 builds and shows a dialog; every other status returns without showing
        // anything.
        switch (activateStatus) {
            case 7:
                builder.setMessage(activity.getString(R.string.sim_changed_reactivate_notice));
                SimpleDialogFragment dialog = builder.create();
                dialog.setNegativeButton(android.R.string.cancel, onCancelListener);
                dialog.setPositiveButton(R.string.activate, onReactivateListener);
                dialog.setOnDismissListener(onDismissListener);
                dialog.show(activity.getFragmentManager(), "ReactivateDialog");
                return;
            default:
                return;
        }
    }

    /**
     * Gets the notification service by its string name and cancels the notification with the given
     * id.
     */
    public static void cancelNotification(Context context, int id) {
        ((NotificationManager) context.getSystemService("notification")).cancel(id);
    }

    public static void showReactivateIfNeeded(Activity activity, Account account) {
        int activateStatus = ActivateService.getActivateState();
        // Zero or negative states show nothing; positive states reach showReactivateDialog, which
        // only acts on 7.
        if (activateStatus > 0) {
            showReactivateDialog(activity, activateStatus, new ReactivateAction(activity),
                    new DeleteAccountClickListener(account), new CancelNotificationDismissListener(activity));
        }
    }

    public static void updateSyncPreference(Context context, List<SyncInfo> list, boolean syncDisabled,
                                            TwoLevelSyncStatePreference preference) {
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        Date date = new Date();
        String authority = preference.getAuthority();
        Account account = preference.getAccount();
        SyncStatusInfo status = ContentResolver.getSyncStatus(account, authority);
        boolean syncAutomatically = ContentResolver.getSyncAutomatically(account, authority);
        boolean active = false;
        // A null status makes pending, initialized and the retry flag false and the last success
        // time 0.
        boolean pending = status == null ? false : status.pending;
        boolean initialized = status == null ? false : status.initialize;
        boolean authorityIsSyncing = isSyncing(list, account, authority);
        // retry is true only when a failure time is recorded and the last failure message, read as
        // an int with default 0, is not 1; it counts as failed only while automatic sync is on.
        boolean retry = status != null && status.lastFailureTime != 0 ? status.getLastFailureMesgAsInt(0) != 1 : false;
        boolean failed = syncAutomatically ? retry : false;
        long lastSuccess = status == null ? 0 : status.lastSuccessTime;
        // With no recorded success the summary is set to an empty string, so text from an earlier
        // refresh does not remain.
        if (lastSuccess != 0) {
            date.setTime(lastSuccess);
            preference.setSummary(dateFormat.format(date) + " " + timeFormat.format(date));
        } else {
            preference.setSummary("");
        }
        int wasSyncable = ContentResolver.getIsSyncable(account, authority);
        // Active needs the authority to be in the current sync list, a syncable value of 0 or
        // more, no pending initialization, and sync not disabled by the caller; pending uses the
        // same conditions.
        if (authorityIsSyncing && wasSyncable >= 0 && !initialized && !syncDisabled) {
            active = true;
        }
        preference.setActive(active);
        preference.setPending(pending && wasSyncable >= 0 && !initialized && !syncDisabled);
        preference.setFailed(failed);
        preference.setSyncEnabled(syncAutomatically && !syncDisabled);
        // The whole preference is enabled only while the global auto-sync setting is on.
        preference.setEnabled(ContentResolver.getMasterSyncAutomatically());
    }

    /**
     * Matches an entry only when both account and authority are equal; the list itself is iterated
     * without a null check.
     */
    private static boolean isSyncing(List<SyncInfo> mCurrentSyncs, Account account, String authority) {
        for (SyncInfo syncInfo : mCurrentSyncs) {
            if (syncInfo.account.equals(account) && syncInfo.authority.equals(authority)) {
                return true;
            }
        }
        return false;
    }

    public static void setFindDeviceNotice(Context context, TextView noticeView) {
        String notice1 = context.getString(R.string.find_device_notice_p1);
        String notice2 = context.getString(R.string.find_device_notice_p2);
        String notice3 = context.getString(R.string.find_device_notice_p3);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(notice1);
        builder.append('\n');
        builder.append(notice2);
        builder.append('\n');
        builder.append(notice3);
        // The span covers exactly the second part, starting after the first part and its newline;
        // for example, parts of 5 and 7 characters give a span from 6 to 13.
        builder.setSpan(new TextAppearanceSpan(context, R.style.WarnTitleText), notice1.length() + 1, (notice1.length() + notice2.length()) + 1, 33);
        noticeView.setText(builder);
    }

    public static boolean checkSimReady(Activity activity, Runnable r) {
        boolean simReady = false;
        SimTelephonyApi tm = TelephonyManagerFactory.getTelephonyManager(activity);
        // With zero slots the loop never runs, and this default message is shown.
        int msgId = R.string.sim_not_ready;
        // Slots are scanned in order; state 5 returns true at once with no dialog, and otherwise
        // msgId ends up set by the last slot checked.
        for (int i = 0; i < tm.getPhoneCount(); i++) {
            switch (tm.getSimState(i)) {
                case 1:
                    msgId = R.string.no_sim;
                    break;
                case 4:
                    msgId = R.string.sim_locked;
                    break;
                case 5:
                    return true;
                default:
                    // For any other state the message depends on the airplane-mode system setting,
                    // read with default 0.
                    msgId = Settings.System.getInt(activity.getContentResolver(), "airplane_mode_on", 0) > 0 ? R.string.sim_in_airplane_mode : R.string.sim_not_ready;
                    break;
            }
        }
        String title = activity.getString(R.string.sim_unavailable);
        SimpleDialogFragment dialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(1).setTitle(title).setMessage(activity.getString(msgId)).setCancelable(true).create();
        dialog.setPositiveButton(android.R.string.ok, null);
        dialog.setOnDismissListener(new DismissRunnableListener(r));
        dialog.show(activity.getFragmentManager(), "SimNotReady");
        // simReady is never set to true, so reaching this point always returns false after the
        // dialog is shown.
        return simReady;
    }
}
