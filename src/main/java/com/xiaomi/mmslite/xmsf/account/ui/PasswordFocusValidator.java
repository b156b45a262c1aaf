/*
 * Validates the password field as it loses focus. It sets an error for an empty value or one
 * AccountUtils.isValidPassword rejects. A valid value leaves any error already on the field as it
 * was.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.text.TextUtils;
import android.view.View;

import com.miui.mmslite.R;
import com.xiaomi.mmslite.xmsf.account.cloud.AccountUtils;

class PasswordFocusValidator implements View.OnFocusChangeListener {
    final PasswordInputFragment form;

    PasswordFocusValidator(PasswordInputFragment form) {
        this.form = form;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus does nothing; the check runs only when focus leaves the field.
        if (!hasFocus) {
            String str = this.form.passwordInput.getText().toString();
            if (TextUtils.isEmpty(str)) {
                this.form.passwordInput.setError(this.form.getString(R.string.micloud_error_empty_pwd));
            } else if (!AccountUtils.isValidPassword(str)) {
                this.form.passwordInput.setError(this.form.getString(R.string.micloud_error_illegal_pwd));
            }
        }
    }
}
