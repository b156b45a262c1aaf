/*
 * Checks the password and confirmation fields and returns the outcome in a Bundle under "result":
 * 2 for an empty or invalid password, 1 for a mismatch, and -1 on success with the password under
 * "data". On failure it sets an error on the field at fault and moves focus there.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.miui.mmslite.R;
import com.xiaomi.mmslite.xmsf.account.cloud.AccountUtils;

import java.util.concurrent.Callable;

class RegisterFieldsChecker implements Callable<Bundle> {
    final PasswordInputFragment form;

    RegisterFieldsChecker(PasswordInputFragment form) {
        this.form = form;
    }

    @Override
    public Bundle call() {
        Bundle b = new Bundle();
        String pwd = this.form.passwordInput.getText().toString();
        String confirmPwd = this.form.confirmPasswordInput.getText().toString();
        // Checks run in order and stop at the first failure: an empty password with a different
        // confirmation yields 2, not 1.
        if (TextUtils.isEmpty(pwd)) {
            this.form.passwordInput.setError(this.form.getString(R.string.micloud_error_empty_pwd));
            this.form.passwordInput.requestFocus();
            b.putInt("result", 2);
        } else if (!AccountUtils.isValidPassword(pwd)) {
            this.form.passwordInput.setError(this.form.getString(R.string.micloud_error_illegal_pwd));
            this.form.passwordInput.requestFocus();
            b.putInt("result", 2);
        } else if (!pwd.equals(confirmPwd)) {
            this.form.confirmPasswordInput.setError(this.form.getString(R.string.micloud_password_error_inconsistent));
            this.form.confirmPasswordInput.requestFocus();
            b.putInt("result", 1);
        } else {
            // -1 is the value EmailRegisterRunnable and PasswordSaveRunnable treat as success.
            b.putInt("result", -1);
            b.putString("data", pwd);
        }
        return b;
    }
}
