package com.xiaomi.mms.privatemms;

import android.os.CountDownTimer;

import com.miui.mmslite.R;

/**
 * Counts a lockout down on the confirm screen, then lets patterns be drawn again.
 */
class LockoutCountDown extends CountDownTimer {
    final ConfirmLockPatternFragment outer;

    LockoutCountDown(ConfirmLockPatternFragment f, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        outer = f;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        outer.mHeaderTextView.setText(R.string.lockpattern_too_many_failed_confirmation_attempts_header);
        outer.footerText.setText(outer.getString(R.string.lockpattern_too_many_failed_confirmation_attempts_footer,
                (int) (millisUntilFinished / 1000)));
    }

    @Override
    public void onFinish() {
        outer.wrongAttempts = 0;
        ConfirmLockPatternFragment.lockoutDeadline = 0;
        outer.updateStage(ConfirmLockPattern.Stage.NeedToUnlock);
    }
}
