/*
 * Runs cloud status queries on the service's query thread and turns the answer into stored quota
 * data, warning notifications and a status-changed broadcast. Message 513 carries the user id;
 * queryStatusInfo makes the network call, and updateStatusInfo either saves the fresh quota JSON
 * in the account's user data or reloads the last saved one. Warnings throttle their notifications
 * with timestamps kept in PrefStore.
 */
package com.xiaomi.mmslite.xmsf.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.miui.mmslite.R;
import com.xiaomi.mmslite.xmsf.account.cloud.PrefStore;
import com.xiaomi.mmslite.xmsf.account.model.QuotaParser;

import mifx.miui.account.AccountHelper;

class MiCloudStatusHandler extends Handler {
    final MiCloudStatusService service;

    public MiCloudStatusHandler(MiCloudStatusService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 513:
                String userId = (String) msg.obj;
                updateStatusInfo(userId, this.service.queryStatusInfo(userId));
                break;
        }
        super.handleMessage(msg);
    }

    private void updateStatusInfo(String userId, MiCloudStatusResult result) {
        Account account = AccountHelper.findXiaomiAccount(this.service.mContext);
        // With no account found, nothing is stored, notified or broadcast.
        if (account != null) {
            AccountManager am = AccountManager.get(this.service.mContext);
            QuotaParser statusInfo = null;
            // A fresh answer is used only when a result with quota data exists and isEnabled is
            // false; otherwise the saved JSON is reloaded, so a failed query still broadcasts the
            // last known warning.
            if (result == null || result.statusInfo == null || result.isEnabled()) {
                // fall back to the last stored quota
                statusInfo = new QuotaParser(userId);
                statusInfo.loadFromJson(am.getUserData(account, "extra_micloud_status_info_quota"));
            } else {
                statusInfo = result.statusInfo;
                // The fresh quota replaces the saved copy for later fallbacks; warning
                // notifications are raised only on this fresh path, never for reloaded data.
                am.setUserData(account, "extra_micloud_status_info_quota", statusInfo.toJson());
                if (statusInfo.getQuotaInfo() != null) {
                    handleWarning(statusInfo.getQuotaInfo().getWarn());
                }
            }
            Intent intent = new Intent("com.xiaomi.mmslite.xmsf.action.MICLOUD_STATUS_INFO_CHANGED");
            // The warn extra is left out when there is no quota info, so receivers must cope with
            // it missing.
            if (statusInfo.getQuotaInfo() != null) {
                intent.putExtra("extra_micloud_status_info_warn", statusInfo.getQuotaInfo().getWarn());
            }
            this.service.mContext.sendBroadcast(intent);
        }
    }

    /**
     * Each warning level resets the other level's timestamp, so moving from low to full, or back,
     * can notify at once instead of waiting out the old interval.
     */
    private void handleWarning(String warn) {
        long now;
        long last;
        if ("low_percent".equals(warn)) {
            PrefStore.putLong(this.service.mContext, "pref_full_last_time", 0);
            now = System.currentTimeMillis();
            last = PrefStore.getLong(this.service.mContext, "pref_low_last_time", 0);
            // 1209600000 ms is 14 days: a low warning shown on day 0 is repeated only once more
            // than 14 days have passed while it persists.
            if (last == 0 || now - last > 1209600000) {
                PrefStore.putLong(this.service.mContext, "pref_low_last_time", now);
                this.service.showNotification(this.service.mContext, R.string.micloud_warn_low_title, R.string.micloud_warn_low_sum);
            }
        } else if ("full".equals(warn)) {
            PrefStore.putLong(this.service.mContext, "pref_low_last_time", 0);
            now = System.currentTimeMillis();
            last = PrefStore.getLong(this.service.mContext, "pref_full_last_time", 0);
            // 2419200000 ms is 28 days; the L suffix is needed because the value is above the int
            // maximum of 2147483647.
            if (last == 0 || now - last > 2419200000L) {
                PrefStore.putLong(this.service.mContext, "pref_full_last_time", now);
                this.service.showNotification(this.service.mContext, R.string.micloud_warn_full_title, R.string.micloud_warn_full_sum);
            }
        } else if ("none".equals(warn)) {
            PrefStore.putLong(this.service.mContext, "pref_full_last_time", 0);
            PrefStore.putLong(this.service.mContext, "pref_low_last_time", 0);
            this.service.cancelNotification();
        }
    }
}
