/*
 * Asks the user to redraw their lock pattern inside an activity and reports the outcome as that
 * activity's result. onCreateView binds the header, footer, pattern view and forget-pattern
 * button, reads optional caller text from the activity intent, and shows the NeedToUnlock stage,
 * while pattern events go to a PatternListener built with this fragment. updateStage sets the
 * texts and the pattern view's enabled state for each of its three stages. A lockout runs as a
 * countdown toward an elapsed-realtime deadline; it is cancelled in onPause and rebuilt from the
 * deadline in onResume. The wrong-attempt count and a showing account dialog's state survive
 * recreation through the instance bundle.
 */
package com.xiaomi.mms.privatemms;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.miui.mmslite.R;

import java.util.List;

import mifx.miui.lockpattern.LockPatternUtils;
import mifx.miui.widget.LinearLayoutWithDefaultTouchRecepient;
import mifx.miui.widget.LockPatternView;

public class ConfirmLockPatternFragment extends Fragment {
    private static final long SECOND_IN_MILLIS = 1000;

    /**
     * Intent extra key read by readIntentExtras; when absent, updateStage falls back to the
     * default header.
     */
    protected static final String EXTRA_HEADER = "com.android.settings.ConfirmLockPattern.header";

    protected static final String EXTRA_FOOTER = "com.android.settings.ConfirmLockPattern.footer";

    protected static final String EXTRA_HEADER_WRONG = "com.android.settings.ConfirmLockPattern.header_wrong";

    protected static final String EXTRA_FOOTER_WRONG = "com.android.settings.ConfirmLockPattern.footer_wrong";
    /**
     * Bundle key under which onSaveInstanceState stores wrongAttempts and onCreateView restores
     * it.
     */
    protected static final String KEY_NUM_WRONG_ATTEMPTS = "num_wrong_attempts";

    /**
     * Bundle key whose value is present only if the account dialog was showing when state was
     * saved.
     */
    protected static final String KEY_ACCOUNT_DIALOG_STATE = "account_dialog_state";

    protected LockPatternUtils lockPatternUtils;

    int wrongAttempts = 0;
    /**
     * Static, so one deadline is shared by every instance in the process and outlives recreation;
     * onResume reads it only for PersistentLockPatternFragment.
     */
    static long lockoutDeadline = 0;
    /**
     * Cancelled in onPause and replaced by startLockout on each resume during a lockout.
     */
    private CountDownTimer lockoutTimer;

    TextView mHeaderTextView;
    LockPatternView lockPatternView;
    TextView footerText;

    // caller-supplied text
    protected CharSequence headerMessage;
    protected CharSequence footerMessage;
    /**
     * Null means updateStage uses the built-in wrong-pattern strings instead.
     */
    private CharSequence wrongHeaderMessage;
    private CharSequence wrongFooterMessage;

    protected Button forgetPatternButton;
    private View.OnClickListener forgetPatternListener;
    AccountDialog accountDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lockPatternUtils = new LockPatternUtils(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.confirm_lock_pattern, null);
        mHeaderTextView = (TextView) root.findViewById(R.id.headerText);
        lockPatternView = (LockPatternView) root.findViewById(R.id.lockPattern);
        footerText = (TextView) root.findViewById(R.id.footerText);

        final Activity activity = getActivity();

        forgetPatternButton = (Button) root.findViewById(R.id.forgetPattern);
        // Hidden by default; the shown code makes it visible only when restoring a saved account
        // dialog.
        forgetPatternButton.setVisibility(View.GONE);

        forgetPatternListener = new ForgetPatternClickListener(this, activity);

        forgetPatternButton.setOnClickListener(forgetPatternListener);

        final LinearLayoutWithDefaultTouchRecepient topLayout = (LinearLayoutWithDefaultTouchRecepient) root
                .findViewById(R.id.topLayout);
        topLayout.setDefaultTouchRecepient(lockPatternView);

        // Must run before updateStage below, which reads the caller-supplied messages.
        readIntentExtras(getActivity().getIntent());
        lockPatternView.setTactileFeedbackEnabled(isTactileFeedbackOn());
        lockPatternView.setOnPatternListener(patternListener);
        updateStage(ConfirmLockPattern.Stage.NeedToUnlock);

        // On recreation the attempt count is restored; the no-pattern check runs only on first
        // creation.
        if (savedInstanceState != null) {
            wrongAttempts = savedInstanceState.getInt(KEY_NUM_WRONG_ATTEMPTS);
        } else {
            finishIfNoPatternSet();
        }

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Recreates the account dialog by handing the saved state to the button's tag and
        // replaying the click, as if the user had tapped it again.
        if (savedInstanceState != null && savedInstanceState.getParcelable(KEY_ACCOUNT_DIALOG_STATE) != null) {
            forgetPatternButton.setVisibility(View.VISIBLE);
            forgetPatternButton.setTag(savedInstanceState.getParcelable(KEY_ACCOUNT_DIALOG_STATE));
            forgetPatternListener.onClick(forgetPatternButton);
        }
    }

    /**
     * Base version supplies no intent; it is protected so a subclass can return one.
     */
    protected Intent getForgotAccountIntent() {
        return null;
    }

    protected CharSequence getDefaultMessage() {
        return "";
    }

    protected String getAccountName() {
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_NUM_WRONG_ATTEMPTS, wrongAttempts);
        // The dialog state is written only while it is showing, which is what onActivityCreated
        // tests for.
        final boolean isAccountDialogShowing = accountDialog != null && accountDialog.isShowing() ? true : false;
        if (isAccountDialogShowing) {
            outState.putParcelable(KEY_ACCOUNT_DIALOG_STATE, accountDialog.onSaveInstanceState());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (lockoutTimer != null) {
            lockoutTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Elapsed-realtime deadline from LockPatternUtils, or 0 when there is no active lockout.
        final long deadline = lockPatternUtils.getLockoutAttemptDeadline();
        long realDeadline = deadline;
        // The persistent variant ignores the shared deadline and uses the static field. For
        // example, at time 100000, a stored 140000 exceeds 130000 and is cleared, while 120000 is
        // kept.
        if (this instanceof PersistentLockPatternFragment) {
            long currentTime = SystemClock.elapsedRealtime();
            // discard a stored deadline that has passed or lies implausibly far ahead
            if (lockoutDeadline < currentTime || lockoutDeadline > currentTime + 30000L) {
                lockoutDeadline = 0L;
            }
            realDeadline = lockoutDeadline;
        }

        if (realDeadline != 0) {
            startLockout(realDeadline);
        } else if (!lockPatternView.isEnabled()) { // if a pattern attempt
                                                   // deadline has passed,
                                                   // enable the pattern view
            wrongAttempts = 0;
            updateStage(ConfirmLockPattern.Stage.NeedToUnlock);
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    protected void updateStage(ConfirmLockPattern.Stage stage) {
        switch (stage) {
        // Does not reset the display mode, so a Wrong mode set earlier stays until the pattern is
        // cleared.
        case NeedToUnlock:
            if (headerMessage != null) {
                mHeaderTextView.setText(headerMessage);
            } else {
                // no caller-supplied header, use the default one
                mHeaderTextView.setText(getDefaultHeaderResId()); 
            }
            if (footerMessage != null) {
                footerText.setText(footerMessage);
            } else {
                footerText.setText(R.string.lockpattern_need_to_unlock_footer);
            }
            lockPatternView.setInStealthMode(isStealthMode());
            lockPatternView.setEnabled(true);

            lockPatternView.enableInput();
            break;
        case NeedToUnlockWrong:
            if (wrongHeaderMessage != null) {
                mHeaderTextView.setText(wrongHeaderMessage);
            } else {
                mHeaderTextView.setText(R.string.lockpattern_need_to_unlock_wrong);
            }
            if (wrongFooterMessage != null) {
                footerText.setText(wrongFooterMessage);
            } else {
                footerText.setText(R.string.lockpattern_need_to_unlock_wrong_footer);
            }
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            lockPatternView.setEnabled(true);
            lockPatternView.enableInput();
            break;
        // Only disables input; the texts shown during a lockout are not set here.
        case LockedOut:
            lockPatternView.clearPattern();
            lockPatternView.setEnabled(false);
            break;
        }
    }

    final void scheduleClearPattern() {
        // Removing first keeps at most one clear pending, so the pattern clears 2000 ms after the
        // latest call.
        lockPatternView.removeCallbacks(clearPatternTask);
        lockPatternView.postDelayed(clearPatternTask, 2000);
    }

    Runnable clearPatternTask = new Runnable() {
        public void run() {
            lockPatternView.clearPattern();
        }
    };

    protected int getDefaultHeaderResId(){        
        return R.string.lockpattern_need_to_unlock;
    }

    /**
     * Receives this fragment, so it can reach the package-visible fields and methods.
     */
    private LockPatternView.OnPatternListener patternListener = new PatternListener(this);

    protected void startLockout(long elapsedRealtimeDeadline) {
        updateStage(ConfirmLockPattern.Stage.LockedOut);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Duration is the time left to the deadline, ticking each second. For example, deadline
        // 25000 and now 10000 give a 15000 ms countdown.
        lockoutTimer = new LockoutCountDown(this, elapsedRealtimeDeadline - elapsedRealtime, SECOND_IN_MILLIS);
        lockoutTimer.start();
    }

    protected boolean isTactileFeedbackOn() {
        return lockPatternUtils.isTactileFeedbackEnabled();
    }

    protected boolean isStealthMode() {
        return !lockPatternUtils.isVisiblePatternEnabled();
    }

    protected void finishWithPattern(List<LockPatternView.Cell> pattern) {
        Intent intent = new Intent();
        // The caller receives the pattern's string form under the "password" extra with RESULT_OK.
        intent.putExtra("password", LockPatternUtils.patternToString(pattern));
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    protected boolean checkPattern(List<LockPatternView.Cell> pattern) {
        return lockPatternUtils.checkPattern(pattern);
    }

    protected void finishIfNoPatternSet() {
        // With no stored pattern, the activity finishes as confirmed, with RESULT_OK but no
        // "password" extra.
        if (!lockPatternUtils.hasStoredPattern()) {
            Activity activity = getActivity();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    protected void readIntentExtras(Intent intent) {
        // A null intent leaves all four messages null, so every text falls back to the defaults.
        if (intent != null) {
            headerMessage = intent.getCharSequenceExtra(EXTRA_HEADER);
            footerMessage = intent.getCharSequenceExtra(EXTRA_FOOTER);
            wrongHeaderMessage = intent.getCharSequenceExtra(EXTRA_HEADER_WRONG);
            wrongFooterMessage = intent.getCharSequenceExtra(EXTRA_FOOTER_WRONG);
        }
    }
}
