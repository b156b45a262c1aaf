/*
 * Supports the sync settings screen: it starts or cancels manual syncs, turns an account's sync
 * status into a SyncStatePreference's flags and summary, checks SIM readiness with an explanatory
 * dialog, and stores per-SIM sync switches in system settings. updateSyncPreference() reads status
 * from ContentResolver and from the list of running syncs. It applies extra activating rules only
 * to the app's own two provider authorities.
 */
package mifx.miui.util;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncInfo;
import android.content.SyncStatusInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.miui.mmslite.R;
import com.xiaomi.mms.utils.log.LogHelper;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mifx.miui.msim.manager.TelephonyManagerFactory;
import mifx.miui.widget.SimpleDialogFragment;
import mifx.miui.widget.SyncStatePreference;

public class MiCloudSyncUtils {

    private static final String TAG = "MiCloudSyncUtils";
    // authorities of the app's own providers
    private static final Set<String> syncProviders = new HashSet<String>();
    static {
        syncProviders.add("com.xiaomi.mms.providers.SmsProvider");
        syncProviders.add("com.xiaomi.mms.providers.FinanceProvider");
    }

    /**
     * Requests a manual sync when request is true; otherwise it cancels any sync for the account
     * and authority.
     */
    public static void requestOrCancelSync(Account account, String authority, boolean request) {
        LogHelper.verbose(TAG, "requestOrCancelSync " + request);
        if (request) {
            Bundle extras = new Bundle();
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            ContentResolver.requestSync(account, authority, extras);
        } else {
            ContentResolver.cancelSync(account, authority);
        }
    }

    /**
     * syncInfos is the list of running syncs; the preference counts as active only when an entry
     * matches both its account and its authority.
     */
    public static void updateSyncPreference(Context context, List<SyncInfo> syncInfos,
            SyncStatePreference preference, boolean displayLastSyncTime, boolean noSim,
            boolean isActivating, String summaryWhenActivating) {

        DateFormat df = android.text.format.DateFormat.getDateFormat(context);
        DateFormat tf = android.text.format.DateFormat.getTimeFormat(context);
        Date d = new Date();

        String authority = preference.getAuthority();
        Account account = preference.getAccount();
        LogHelper.verbose(TAG, "authority is " + authority + ", account is " + account.name + ", "
                + account.type);
        LogHelper.verbose(TAG, "isActivating " + isActivating + ", summary is "
                + summaryWhenActivating + ", noSim " + noSim);
        SyncStatusInfo status = ContentResolver.getSyncStatus(account, authority);
        boolean syncEnabled = ContentResolver.getSyncAutomatically(account, authority);
        boolean isSyncPending = (status != null) && status.pending;
        boolean isSyncInitializing = status != null && status.initialize;
        boolean isSyncActive = containsSyncInfo(syncInfos, account, authority);
        // A failure counts only when a failure time is recorded and its reason is not that a sync
        // was already running, and only while automatic sync is on.
        boolean isSyncFailed = status != null
                && status.lastFailureTime != 0
                && status.getLastFailureMesgAsInt(0) != ContentResolver.SYNC_ERROR_SYNC_ALREADY_IN_PROGRESS;

        isSyncFailed = syncEnabled && isSyncFailed;
        // The summary becomes the optional summaryWhenActivating text and a space, followed by the
        // last success in the locale's date format, a space and the locale's time format. When no
        // sync has succeeded, only summaryWhenActivating is shown.
        if (displayLastSyncTime) {
            long lastSuccess = (status == null) ? 0 : status.lastSuccessTime;

            if (lastSuccess != 0) {
                d.setTime(lastSuccess);
                StringBuilder sb = new StringBuilder();
                sb.append(df.format(d));
                sb.append(" ");
                sb.append(tf.format(d));
                String lastSyncTime = sb.toString();
                StringBuilder sb2 = new StringBuilder();
                if (!TextUtils.isEmpty(summaryWhenActivating)) {
                    sb2.append(summaryWhenActivating);
                    sb2.append(" ");
                }
                sb2.append(lastSyncTime);
                preference.setSummary(sb2.toString());
            } else {
                preference.setSummary(summaryWhenActivating);
            }
        }

        // A negative value hides active and pending; both are also hidden while the sync is
        // initializing.
        int isSyncable = ContentResolver.getIsSyncable(account, authority);
        // if provider unavailable, isPending/isActive is not shown
        preference.setActive(isSyncActive && isSyncable >= 0 && !isSyncInitializing);
        preference.setPending(isSyncPending && isSyncable >= 0 && !isSyncInitializing);
        preference.setNoSim(noSim);
        preference.setFailed(isSyncFailed);

        // Without a SIM the switch shows as off and is disabled, whatever the stored setting.
        preference.setChecked(!noSim && syncEnabled);

        boolean masterSyncAutomatically = ContentResolver.getMasterSyncAutomatically();
        preference.setEnabled(!noSim && masterSyncAutomatically);

        // the activating state applies only to the app's own providers
        if (masterSyncAutomatically && isSyncProvider(authority)) {
            preference.setActivating(isActivating);

            // disabled while activating
            boolean enable = !noSim && !isActivating;
            preference.setEnabled(enable);
        }
    }

    public static boolean isSyncProvider(String authority) {
        return syncProviders.contains(authority);
    }

    // Check whether SIM is ready. If it returns false, a dialog is shown and the callback
    // is run when the dialog is dismissed.
    public static boolean showSimNotReadyDialog(final Activity activity, int slotId,
            final Runnable callback) {
        int resId = 0;
        // Only state 5 returns true without a dialog. The other listed states pick their message,
        // and any unlisted state checks airplane mode to choose between two messages.
        switch (TelephonyManagerFactory.getTelephonyManager(activity).getSimState(slotId)) {
            case 1: // absent
                resId = R.string.no_sim;
                break;
            case 4: // locked
                resId = R.string.sim_locked;
                break;
            case 5: // ready
                return true;
            default:
                boolean inAirplaneMode = Settings.System.getInt(activity.getContentResolver(),
                        Settings.Global.AIRPLANE_MODE_ON, 0) > 0;
                resId = inAirplaneMode ? R.string.sim_in_airplane_mode : R.string.sim_not_ready;
                break;
        }

        String title = activity.getString(R.string.sim_unavailable);
        SimpleDialogFragment.AlertDialogFragmentBuilder builder =
                new SimpleDialogFragment.AlertDialogFragmentBuilder(1);
        SimpleDialogFragment dialogFragment = builder.setTitle(title)
                .setMessage(activity.getString(resId))
                .setCancelable(true)
                .create();
        // The OK button has no handler of its own; the callback runs through the dismiss listener.
        dialogFragment.setPositiveButton(android.R.string.ok, null);
        dialogFragment.setOnDismissListener(new RunnableDismissListener(callback));

        dialogFragment.show(activity.getFragmentManager(), "SimNotReady");
        return false;
    }

    /**
     * Stores the flag as 1 or 0 under a key built from the account type, authority and slot, in
     * the form sync_for_sim_<type>-<authority>-<slot>.
     */
    public static void setSyncForSim(
            ContentResolver resolver, int slotId,
            Account account, String authority,
            boolean syncForSim) {
        Settings.System.putInt(resolver, "sync_for_sim_" + account.type + "-" + authority + "-"
                + slotId, syncForSim ? 1 : 0);
    }

    public static boolean getSyncForSim(
            ContentResolver resolver, int slotId,
            Account account, String authority) {
        // A missing setting reads as 0, so the flag defaults to false.
        return Settings.System.getInt(resolver, "sync_for_sim_" + account.type + "-" + authority + "-"
                + slotId, 0) == 1;
    }

    private static boolean containsSyncInfo(List<SyncInfo> infos, Account account,
            String authority) {
        for (SyncInfo info : infos) {
            if (info.account.equals(account) && info.authority.equals(authority)) {
                return true;
            }
        }
        return false;
    }
}
