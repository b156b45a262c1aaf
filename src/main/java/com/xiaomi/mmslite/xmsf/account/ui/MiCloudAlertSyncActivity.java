package com.xiaomi.mmslite.xmsf.account.ui;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miui.mmslite.R;
import com.xiaomi.mmslite.xmsf.account.AlertSyncService;

import ixtavex.android.app.AlertDialogBuilder;
import ixtavex.android.app.BaseActivity;

import mifx.miui.account.AccountHelper;

/**
 * Opened from the sync-off reminder: asks to turn sync back on (master sync for type 1, the
 * messages' sync for type 2), naming what is not backed up yet.
 */
public class MiCloudAlertSyncActivity extends BaseActivity {
    private static final String SMS_AUTHORITY = "com.xiaomi.mms.providers.SmsProvider";

    public static Intent createAlertIntent(Context context, int type, int days, int mmsCount,
            int mmsNotBackupCount, int smsCount, int smsNotBackupCount) {
        Intent intent = new Intent(context, MiCloudAlertSyncActivity.class);
        intent.putExtra("extra_alert_type", type);
        intent.putExtra("extra_days", days);
        intent.putExtra("extra_dirty_count", mmsCount + mmsNotBackupCount + smsCount + smsNotBackupCount);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        boolean master = intent.getIntExtra("extra_alert_type", 1) == 1;
        int dirty = intent.getIntExtra("extra_dirty_count", 0);
        AlertDialogBuilder builder = new AlertDialogBuilder(this)
                .setTitle(master ? getString(R.string.master_alert_notif_title, intent.getIntExtra("extra_days", 0))
                        : getString(R.string.sub_alert_notif_title))
                .setMessage(dirty > 0 ? getString(R.string.alert_sync_dirty_message, dirty)
                        : getString(R.string.alert_notif_title_dspt))
                .setCancelable(false);
        if (master) {
            builder.setPositiveButton(R.string.alert_sync_enable, new EnableSyncClickListener(this))
                    .setNegativeButton(R.string.alert_sync_later, new AlertDismissListener(this));
        } else {
            builder.setPositiveButton(R.string.alert_sync_enable, new SyncAlertConfirmListener(this))
                    .setNegativeButton(R.string.alert_sync_later, new AlertCloseListener(this));
        }
        builder.show();
    }

    /**
     * Turns the messages' sync on for the Xiaomi account and takes the reminder away.
     */
    final void enableAutoSync() {
        Account account = AccountHelper.findXiaomiAccount(this);
        if (account != null) {
            ContentResolver.setSyncAutomatically(account, SMS_AUTHORITY, true);
        }
        AlertSyncService.sendCancelSyncNotification(this);
    }
}
