/*
 * On a dialog click, starts activation once for each index from 0 below the handler's count, then
 * turns find-device on for the fragment's account through MiCloudTaskService.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.xiaomi.mmslite.xmsf.account.ActivateService;
import com.xiaomi.mmslite.xmsf.account.MiCloudTaskService;

class ActivateDialogClickListener implements DialogInterface.OnClickListener {
    final CheckResultHandler holder;

    ActivateDialogClickListener(CheckResultHandler holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Activity activity = holder.fragment.getActivity();
        // A count of zero or less starts no activation, but find-device is still enabled below.
        for (int i = 0; i < holder.count; i++) {
            ActivateService.startActivate(holder.fragment.getActivity(), i, true);
        }
        MiCloudTaskService.setFindDeviceEnabled(activity, holder.fragment.mAccount, true);
    }
}
