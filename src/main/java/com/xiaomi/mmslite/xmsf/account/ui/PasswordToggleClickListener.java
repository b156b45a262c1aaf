/*
 * On click, flips the show-password checkbox, then applies the matching input-type flags to both
 * password fields and moves each cursor to the end.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.view.View;

import com.xiaomi.mmslite.xmsf.account.cloud.AccountUtils;

class PasswordToggleClickListener implements View.OnClickListener {
    final PasswordInputFragment form;

    PasswordToggleClickListener(PasswordInputFragment form) {
        this.form = form;
    }

    @Override
    public void onClick(View v) {
        // The toggle comes first because getCheckBoxFlags reads the checkbox, so the flags follow
        // its new state.
        this.form.showPasswordBox.setChecked(!this.form.showPasswordBox.isChecked());
        int flags = AccountUtils.getCheckBoxFlags(this.form.showPasswordBox);
        this.form.passwordInput.setInputType(flags);
        this.form.passwordInput.setSelection(this.form.passwordInput.getText().length());
        this.form.confirmPasswordInput.setInputType(flags);
        this.form.confirmPasswordInput.setSelection(this.form.confirmPasswordInput.getText().length());
    }
}
