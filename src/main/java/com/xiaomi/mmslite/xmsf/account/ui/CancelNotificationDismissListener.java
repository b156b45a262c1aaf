/*
 * When the dialog it is attached to is dismissed, it cancels one notification for the given
 * activity and then resets the activation state held by ActivateService.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.xiaomi.mmslite.xmsf.account.ActivateService;

final class CancelNotificationDismissListener implements DialogInterface.OnDismissListener {
    final Activity activity;

    CancelNotificationDismissListener(Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // drop the activation notification and reset the activate state
        MiCloudDialogs.cancelNotification(activity, 268435457);
        ActivateService.resetActivateState();
    }
}
