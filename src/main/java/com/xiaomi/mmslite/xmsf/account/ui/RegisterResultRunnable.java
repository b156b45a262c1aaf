/*
 * Waits for the registration future and posts the matching UI step to the holder activity:
 * PasswordSaveRunnable with the password for SMS registration, or EmailRegisterRunnable for email.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.os.Bundle;

import com.xiaomi.mms.utils.log.LogHelper;
import com.xiaomi.mmslite.xmsf.account.model.AccountSession;

import java.util.concurrent.Future;

class RegisterResultRunnable implements Runnable {
    final PasswordInputFragment fragment;
    final Future future;
    final RegisterEventHandler holder;

    RegisterResultRunnable(RegisterEventHandler holder, PasswordInputFragment fragment, Future future) {
        this.holder = holder;
        this.fragment = fragment;
        this.future = future;
    }

    @Override
    public void run() {
        String regType = this.fragment.getRegType();
        String password = this.fragment.getPassword();
        // The typed password is stored as the session service token before the future is waited
        // on, whatever the registration result.
        AccountSession.setServiceToken(password);
        if ("reg_sms".equals(regType)) {
            // future.get() blocks, so this runs off the UI thread; a failure is logged and nothing
            // is posted.
            try {
                this.holder.activity.runOnUiThread(new PasswordSaveRunnable(this, (Bundle) this.future.get(), password));
            } catch (Exception e) {
                LogHelper.error("RegisterAccountActivity", "reg by phone exception ", e);
            }
        } else if ("reg_email".equals(regType)) {
            try {
                this.holder.activity.runOnUiThread(new EmailRegisterRunnable(this, (Bundle) this.future.get()));
            } catch (Exception e2) {
                LogHelper.error("RegisterAccountActivity", "reg by email exception " + e2);
            }
        }
    }
}
