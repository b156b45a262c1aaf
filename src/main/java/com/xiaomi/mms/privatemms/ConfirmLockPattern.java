package com.xiaomi.mms.privatemms;

import android.app.Activity;
import android.os.Bundle;

/**
 * Asks for the private messages' lock pattern ("android.app.action.CONFIRM_SMS_PASSWORD") and
 * ends with RESULT_OK once it is drawn right.
 */
public class ConfirmLockPattern extends Activity {
    public enum Stage {
        NeedToUnlock, NeedToUnlockWrong, LockedOut
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new PersistentLockPatternFragment()).commit();
        }
    }
}
