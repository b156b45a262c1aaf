/*
 * Countdown for the resend button on the activation-email screen. Each tick shows the seconds left
 * after the label, and finishing restores the plain label and enables the button.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.os.CountDownTimer;

import com.miui.mmslite.R;

class ResendCountDownTimer extends CountDownTimer {
    final ActivateEmailFragment owner;

    ResendCountDownTimer(ActivateEmailFragment owner, long millisInFuture,
            long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
    }

    @Override
    public void onFinish() {
        owner.resendButton
                .setText(R.string.micloud_resend_active_email);
        owner.resendButton.setEnabled(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates the seconds; for example, 59,999 ms left shows "(59)" and 999
        // ms shows "(0)".
        owner.resendButton
                .setText(owner.getString(R.string.micloud_resend_active_email)
                        + " (" + millisUntilFinished / 1000L + ")");
    }
}
