package com.xiaomi.mms.privatemms;

import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.miui.mmslite.R;

/**
 * Touches dialogs and views, so it must run on the UI thread.
 */
class PasswordResultRunnable implements Runnable {
    final AntiSpamBaseFragment outer;
    final boolean success;

    PasswordResultRunnable(AntiSpamBaseFragment f, boolean z) {
        outer = f;
        success = z;
    }

    // Hides the progress indicator. On success it resets the lock setting, dismisses the dialog,
    // clears the saved pattern, finishes the activity and starts the follow-up intent if any;
    // otherwise it clears the password input and shows an error toast.
    public void run() {
        outer.getProgressDialog().hide();
        if (success) {
            if (!TextUtils.isEmpty(outer.lockSettingKey)) {
                // Writes 0 to the lock setting; skipped when no setting key is configured.
                Settings.System.putInt(outer.mContext.getContentResolver(), outer.lockSettingKey, 0);
            }
            outer.unlockDialog.dismiss();
            if (outer.lockPatternUtils != null) {
                // The saved pattern is cleared only when lock pattern utilities are present.
                outer.lockPatternUtils.savePattern(null);
                outer.lockPatternUtils.clearLock();
            }
            if (outer.mActivity != null) {
                outer.mActivity.finish();
            }
            if (outer.nextIntent != null) {
                outer.mContext.startActivity(outer.nextIntent);
                return;
            }
        } else {
            // Clears the input so the password is retyped from scratch; duration 0 is
            // Toast.LENGTH_SHORT.
            outer.passwordEdit.setText(null);
            Toast.makeText(outer.mContext, R.string.passwordIncorrect, Toast.LENGTH_SHORT).show();
        }
    }
}
