package com.xiaomi.mms.privatemms;

import android.content.Intent;
import android.os.Bundle;

import com.android.mms.ui.PrivateConversationListActivity;

import mifx.miui.lockpattern.ChooseLockSettingsHelper;

/**
 * Confirms the private messages' pattern. Its lockout outlives the screen, so leaving and coming
 * back does not end it; unlocking by account opens the private messages.
 */
public class PersistentLockPatternFragment extends ConfirmLockPatternFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lockPatternUtils = new ChooseLockSettingsHelper(getActivity(), 1).getLockPatternUtils();
    }

    @Override
    protected Intent getForgotAccountIntent() {
        return new Intent(getActivity(), PrivateConversationListActivity.class);
    }
}
