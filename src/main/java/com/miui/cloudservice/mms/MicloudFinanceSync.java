/*
 * Cloud sync adapter created with the tag "micloud" and the caller's auto-trigger flag, whose sync
 * preparation reads the finance wifi-only preference from cloud preferences.
 */
package com.miui.cloudservice.mms;

import android.content.Context;
import android.os.Bundle;

import com.miui.cloudservice.util.CloudPreferences;

import mifx.miui.net.CloudSyncAdapter;

public class MicloudFinanceSync extends CloudSyncAdapter {
    public MicloudFinanceSync(Context context, boolean autoTrigger) {
        super(context, autoTrigger, "micloud");
        this.mContext = context;
    }

    @Override
    public void prepareSync(Bundle syncResult) {
        isFinanceSyncUnderWifi();
    }

    private boolean isFinanceSyncUnderWifi() {
        // Reads the key from the cloud preferences of the adapter's context, so a key that was
        // never set counts as true.
        return CloudPreferences.getCloudPreferences(getContext()).getBoolean("pref_key_sync_finance_under_wifi", true);
    }
}
