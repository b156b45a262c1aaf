package com.xiaomi.mmslite.xmsf.account.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.xiaomi.mmslite.xmsf.account.ActivateService;

/**
 * Activates the SIMs again, sending the SMS, after the SIM changed.
 */
class ReactivateAction implements DialogInterface.OnClickListener {
    final Activity activity;

    ReactivateAction(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivateService.startActivateAllSims(activity, true);
    }
}
