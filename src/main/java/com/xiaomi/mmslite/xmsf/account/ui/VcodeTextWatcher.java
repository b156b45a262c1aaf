package com.xiaomi.mmslite.xmsf.account.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Typing a new code takes away the failure look of the last attempt.
 */
class VcodeTextWatcher implements TextWatcher {
    final LoginVcodeFragment fragment;

    VcodeTextWatcher(LoginVcodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (fragment.loginFailed) {
            fragment.loginFailed = false;
            fragment.refreshViews();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
