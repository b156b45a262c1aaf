/*
 * Reacts to the result of a phone check on the settings screen. An OK result starts activation for
 * the stored SIM index, then turns on sync for the account and refreshes the shown state. A
 * not-activated result asks the user whether to send an SMS. An IO error shows an alert, and any
 * other result is ignored.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.accounts.Account;

import com.miui.mmslite.R;
import com.xiaomi.mmslite.xmsf.account.ActivateService;

class CheckResultListener implements CheckResultCallback {
    final MiCloudSettingsFragment fragment;
    final Account account;
    final String authToken;
    final int simIndex;

    CheckResultListener(final MiCloudSettingsFragment fragment, final Account account,
            final String authToken, int simIndex) {
        super();
        this.fragment = fragment;
        this.account = account;
        this.authToken = authToken;
        this.simIndex = simIndex;
    }

    @Override
    public void onCheckResult(final MiCloudSettingsFragment.CheckResult result) {
        if (result == MiCloudSettingsFragment.CheckResult.RESULT_OK) {
            // Activation is started before sync is enabled, so the refresh below already shows the
            // new sync setting.
            ActivateService.startActivate(fragment.getActivity(), simIndex, false);

            fragment.setAuthoritySync(account, authToken, true);
            fragment.refreshSyncState();

        } else if (result == MiCloudSettingsFragment.CheckResult.RESULT_NOT_ACTIVATED) {
            // Both button listeners receive this object, which gives them the fragment, account,
            // token and SIM index without copying them.
            MiCloudDialogs.showSendSmsDialog(fragment.getActivity(),
                    new ActivateYesListener(this), new ActivateNoListener(this));

        } else if (result == MiCloudSettingsFragment.CheckResult.RESULT_IO_ERROR) {
            MiCloudDialogs.showAlertDialog(fragment.getActivity(), R.string.check_phone_error_title,
                    R.string.check_phone_io_error);
        }
    }
}
