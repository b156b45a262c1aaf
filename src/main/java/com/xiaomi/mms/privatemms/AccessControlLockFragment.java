package com.xiaomi.mms.privatemms;

import com.miui.mmslite.R;

// Lock pattern fragment that records the access control pattern.
public class AccessControlLockFragment extends MiuiChooseLockPattern.ChooseLockPatternFragment {
    protected void goToIntroStage() {
        this.updateStage(MiuiChooseLockPattern.ChooseLockPatternFragment.Stage.Introduction);
    }

    // Saves the chosen pattern, enables access control and closes with RESULT_OK.
    protected void onPatternConfirmed() {
        // The pattern is saved before access control is enabled, so the flag is only set once a
        // pattern is stored.
        this.mChooseLockSettingsHelper.getLockPatternUtils().savePattern(this.chosenPattern);
        this.mChooseLockSettingsHelper.setAccessControlEnabled(true);
        // -1 is Activity.RESULT_OK.
        this.getActivity().setResult(-1);
        this.getActivity().finish();
    }

    protected void setIntroHeaderMessage() {
        // headerMessage is a field of the shared Introduction stage, so this changes the prompt
        // for every fragment using that stage.
        MiuiChooseLockPattern.ChooseLockPatternFragment.Stage.Introduction.headerMessage = R.string.access_control_recording_intro_header;
    }
}
