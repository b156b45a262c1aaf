/*
 * Passes SMS broadcasts to the parent's privileged handling only when the com.miui.selterix
 * package is not installed and the system-priority preference is off. This is the opposite
 * preference case from HighPrivilegedSmsReceiver.
 */
package com.android.mms.transaction;

import android.content.Context;
import android.content.Intent;

import com.android.mms.util.MmsPreferenceManager;

import selterix.util.SelteRixUtils;

/**
 * 特权短信接收器
 */
public class PrivilegedSmsReceiver extends SmsReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean liteExsitsFlag = SelteRixUtils.isPackageInstalled(context, "com.miui.selterix");
        // 不具有miui lite 并且 设置为如果用户设置信息非系统优先，则允许接收短信
        if (!liteExsitsFlag && !MmsPreferenceManager.getMmsSharedPreferences(context)
                .getBoolean("pref_key_system_mms_priority", true)) {
            onReceiveWithPrivilege(context, intent, true);
        }
    }

}
