package com.xiaomi.mms.privatemms;

import android.app.Fragment;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.mmslite.R;

import java.util.ArrayList;
import java.util.List;

import mifx.miui.lockpattern.ChooseLockSettingsHelper;
import mifx.miui.widget.LockPatternView;

/**
 * Records a new lock pattern: the ChooseLockPatternFragment named by the intent's
 * PreferenceActivity.EXTRA_SHOW_FRAGMENT asks for it twice and saves it.
 */
public class MiuiChooseLockPattern extends PreferenceActivity {
    @Override
    protected boolean isValidFragment(String fragmentName) {
        return fragmentName.equals(PrivateSmsLockFragment.class.getName())
                || fragmentName.equals(AccessControlLockFragment.class.getName());
    }

    /**
     * A pattern of at least four dots is asked for, then asked again; once both agree
     * onPatternConfirmed keeps it.
     */
    public static class ChooseLockPatternFragment extends Fragment implements LockPatternView.OnPatternListener {
        private static final int MIN_PATTERN_SIZE = 4;

        public enum Stage {
            Introduction(R.string.lockpattern_recording_intro_header),
            ChoiceTooShort(R.string.lockpattern_recording_incorrect_too_short),
            NeedToConfirm(R.string.lockpattern_need_to_confirm),
            ConfirmWrong(R.string.lockpattern_need_to_unlock_wrong),
            ChoiceConfirmed(R.string.lockpattern_pattern_confirmed_header);

            public int headerMessage;

            Stage(int headerMessage) {
                this.headerMessage = headerMessage;
            }
        }

        protected ChooseLockSettingsHelper mChooseLockSettingsHelper;
        protected List<LockPatternView.Cell> chosenPattern;
        private Stage mStage;
        private TextView mHeaderText;
        private LockPatternView mLockPatternView;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mChooseLockSettingsHelper = new ChooseLockSettingsHelper(getActivity(), 0);
            setIntroHeaderMessage();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.confirm_lock_pattern, container, false);
            mHeaderText = (TextView) root.findViewById(R.id.headerText);
            mLockPatternView = (LockPatternView) root.findViewById(R.id.lockPattern);
            mLockPatternView.setOnPatternListener(this);
            root.findViewById(R.id.forgetPattern).setVisibility(View.GONE);
            goToIntroStage();
            return root;
        }

        protected void goToIntroStage() {
            updateStage(Stage.Introduction);
        }

        protected void setIntroHeaderMessage() {
        }

        /** Keeps chosenPattern as the lock of the helper's kind and ends the screen. */
        protected void onPatternConfirmed() {
            mChooseLockSettingsHelper.getLockPatternUtils().savePattern(chosenPattern);
            getActivity().setResult(-1);
            getActivity().finish();
        }

        protected void updateStage(Stage stage) {
            mStage = stage;
            mHeaderText.setText(stage.headerMessage);
            if (stage == Stage.ChoiceTooShort || stage == Stage.ConfirmWrong) {
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            } else {
                mLockPatternView.clearPattern();
            }
            mLockPatternView.enableInput();
            if (stage == Stage.ChoiceConfirmed) {
                onPatternConfirmed();
            }
        }

        public void onPatternStart() {
        }

        public void onPatternCleared() {
        }

        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        }

        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            if (mStage == Stage.NeedToConfirm || mStage == Stage.ConfirmWrong) {
                updateStage(pattern.equals(chosenPattern) ? Stage.ChoiceConfirmed : Stage.ConfirmWrong);
            } else if (pattern.size() < MIN_PATTERN_SIZE) {
                updateStage(Stage.ChoiceTooShort);
            } else {
                chosenPattern = new ArrayList<LockPatternView.Cell>(pattern);
                updateStage(Stage.NeedToConfirm);
            }
        }
    }
}
