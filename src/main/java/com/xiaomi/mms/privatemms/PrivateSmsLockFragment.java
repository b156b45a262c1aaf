package com.xiaomi.mms.privatemms;

import android.os.Bundle;

import com.miui.mmslite.R;

import mifx.miui.lockpattern.ChooseLockSettingsHelper;

// Lock pattern fragment that records the pattern for private messages.
public class PrivateSmsLockFragment extends MiuiChooseLockPattern.ChooseLockPatternFragment {
    // Moves the fragment straight to the introduction stage.
    protected void goToIntroStage() {
        this.updateStage(MiuiChooseLockPattern.ChooseLockPatternFragment.Stage.Introduction);
    }

    // Replaces the settings helper with one created for this activity in mode 1.
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Assigned after super.onCreate, so this helper is the one onPatternConfirmed saves
        // through.
        mChooseLockSettingsHelper = new ChooseLockSettingsHelper(getActivity(), 1);
    }

    // Saves the chosen pattern, enables the private message lock and closes with RESULT_OK.
    protected void onPatternConfirmed() {
        // The pattern is saved before the private message lock is enabled, so the flag is only set
        // once a pattern is stored.
        mChooseLockSettingsHelper.getLockPatternUtils().savePattern(chosenPattern);
        mChooseLockSettingsHelper.setPrivateSmsEnabled(true);
        // -1 is Activity.RESULT_OK.
        getActivity().setResult(-1);
        getActivity().finish();
    }

    // Sets the introduction header message for the private message pattern prompt.
    protected void setIntroHeaderMessage() {
        // This changes the shared Introduction stage field, so it affects every fragment using
        // that stage.
        MiuiChooseLockPattern.ChooseLockPatternFragment.Stage.Introduction.headerMessage = R.string.private_sms_recording_intro_header;
    }
}
