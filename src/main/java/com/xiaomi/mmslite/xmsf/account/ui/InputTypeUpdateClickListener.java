/*
 * On click, computes input-type flags from the show-password checkbox's current state and applies
 * them to both password fields, keeping each cursor at the end of its text.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.view.View;

import com.xiaomi.mmslite.xmsf.account.cloud.AccountUtils;

class InputTypeUpdateClickListener implements View.OnClickListener {
    final PasswordInputFragment form;

    InputTypeUpdateClickListener(PasswordInputFragment form) {
        this.form = form;
    }

    @Override
    public void onClick(View v) {
        int flags = AccountUtils.getCheckBoxFlags(this.form.showPasswordBox);
        this.form.passwordInput.setInputType(flags);
        // The selection is set to the text length, which places the cursor after the last
        // character.
        this.form.passwordInput.setSelection(this.form.passwordInput.getText().length());
        this.form.confirmPasswordInput.setInputType(flags);
        this.form.confirmPasswordInput.setSelection(this.form.confirmPasswordInput.getText().length());
    }
}
