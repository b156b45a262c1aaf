/*
 * Click handler that opens the install dialog for the given upgrade package and closes the current
 * dialog; unlike the confirm handler it never checks for or starts a download.
 */
package com.xiaomi.mms.gray.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

final class UpgradeInstallListener implements View.OnClickListener {

    final Activity activity;
    final UpgradeApkInfo updateInfo;
    final Dialog dialog;

    UpgradeInstallListener(Activity activity, UpgradeApkInfo updateInfo, Dialog dialog) {
        this.activity = activity;
        this.updateInfo = updateInfo;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        UpgradeController.showInstallDialog(activity, updateInfo);
        dialog.dismiss();
    }
}
