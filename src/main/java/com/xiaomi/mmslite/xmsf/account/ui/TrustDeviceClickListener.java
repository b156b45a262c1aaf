package com.xiaomi.mmslite.xmsf.account.ui;

import android.view.View;

/**
 * A tap on the label flips the trust-device box beside it.
 */
class TrustDeviceClickListener implements View.OnClickListener {
    final LoginVcodeFragment fragment;

    TrustDeviceClickListener(LoginVcodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.trustDeviceBox.setChecked(!fragment.trustDeviceBox.isChecked());
    }
}
