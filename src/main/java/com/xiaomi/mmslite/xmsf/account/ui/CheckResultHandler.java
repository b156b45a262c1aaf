/*
 * Turns the outcome of a phone check into actions on the settings fragment. Success starts
 * activation and turns find-device on, while an unactivated number brings up the send-SMS dialog.
 * An I/O error shows an alert and turns find-device off. The count given at construction sets how
 * many activations are started.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import com.miui.mmslite.R;
import com.xiaomi.mmslite.xmsf.account.ActivateService;
import com.xiaomi.mmslite.xmsf.account.MiCloudTaskService;

class CheckResultHandler implements CheckResultCallback {
    final MiCloudSettingsFragment fragment;
    final int count;

    CheckResultHandler(MiCloudSettingsFragment fragment, int count) {
        this.fragment = fragment;
        this.count = count;
    }

    @Override
    public void onCheckResult(MiCloudSettingsFragment.CheckResult result) {
        if (result == MiCloudSettingsFragment.CheckResult.RESULT_OK) {
            // Starts one activation per index from 0 to count-1; for example, count 2 starts
            // indices 0 and 1, and count 0 starts none.
            for (int i = 0; i < count; ++i) {
                ActivateService.startActivate(fragment.getActivity(), i, false);
            }
            MiCloudTaskService.setFindDeviceEnabled(fragment.getActivity(),
                    fragment.mAccount, true);
            fragment.updateFindDeviceState();
        } else if (result == MiCloudSettingsFragment.CheckResult.RESULT_NOT_ACTIVATED) {
            // The find-device state is left as it is on this path; both dialog listeners receive
            // this handler.
            MiCloudDialogs.showSendSmsDialog(fragment.getActivity(),
                    new ActivateDialogClickListener(this),
                    new ActivateDismissListener(this));
        } else if (result == MiCloudSettingsFragment.CheckResult.RESULT_IO_ERROR) {
            // Any result other than the three checked falls through with no action.
            MiCloudDialogs.showAlertDialog(fragment.getActivity(),
                    R.string.find_device_check_phone_error_title,
                    R.string.check_phone_io_error);
            MiCloudTaskService.setFindDeviceEnabled(fragment.getActivity(),
                    fragment.mAccount, false);
            fragment.updateFindDeviceState();
        }
    }
}
