package mifx.miui.lockpattern;

import android.content.Context;

/**
 * The lock pattern of one kind (0 access control, 1 private messages) and whether its lock is on.
 */
public class ChooseLockSettingsHelper {
    private final LockPatternUtils mLockPatternUtils;

    public ChooseLockSettingsHelper(Context context, int type) {
        mLockPatternUtils = new LockPatternUtils(context, type);
    }

    public LockPatternUtils getLockPatternUtils() {
        return mLockPatternUtils;
    }

    public boolean isPasswordSet() {
        return mLockPatternUtils.savedPatternExists();
    }

    public void setPrivateSmsEnabled(boolean enabled) {
        mLockPatternUtils.setBoolean("private_sms_enabled", enabled);
    }

    public void setAccessControlEnabled(boolean enabled) {
        mLockPatternUtils.setBoolean("access_control_enabled", enabled);
    }
}
