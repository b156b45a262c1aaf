/*
 * Forwards a dialog's cancel event, such as the back key, to the controller's onUpdateCanceled so
 * the upgrade flow treats it as declined.
 */
package com.xiaomi.mms.gray.upgrade;

import android.content.DialogInterface;

class UpgradeCancelListener implements DialogInterface.OnCancelListener {

    final UpgradeController manager;

    UpgradeCancelListener(UpgradeController manager) {
        this.manager = manager;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        manager.onUpdateCanceled();
    }
}
