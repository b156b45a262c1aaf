package com.xiaomi.mms.privatemms;

import android.view.View;

import java.util.List;

import mifx.miui.widget.LockPatternView;

/**
 * Checks each pattern drawn on the confirm screen. A right one ends the screen with it; after five
 * wrong ones of at least four dots the screen locks out and offers the account unlock.
 */
class PatternListener implements LockPatternView.OnPatternListener {
    private static final int MIN_PATTERN_REGISTER_FAIL = 4;
    private static final int FAILED_ATTEMPTS_BEFORE_TIMEOUT = 5;

    final ConfirmLockPatternFragment outer;

    PatternListener(ConfirmLockPatternFragment f) {
        outer = f;
    }

    public void onPatternStart() {
        outer.lockPatternView.removeCallbacks(outer.clearPatternTask);
    }

    public void onPatternCleared() {
        outer.lockPatternView.removeCallbacks(outer.clearPatternTask);
    }

    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
    }

    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        if (outer.checkPattern(pattern)) {
            outer.finishWithPattern(pattern);
            return;
        }
        if (pattern.size() >= MIN_PATTERN_REGISTER_FAIL
                && ++outer.wrongAttempts >= FAILED_ATTEMPTS_BEFORE_TIMEOUT) {
            long deadline = outer.lockPatternUtils.setLockoutAttemptDeadline();
            ConfirmLockPatternFragment.lockoutDeadline = deadline;
            outer.forgetPatternButton.setVisibility(View.VISIBLE);
            outer.startLockout(deadline);
        } else {
            outer.updateStage(ConfirmLockPattern.Stage.NeedToUnlockWrong);
            outer.scheduleClearPattern();
        }
    }
}
