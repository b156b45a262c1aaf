package com.xiaomi.mms.privatemms;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Opens the account unlock of a forgotten pattern; a state kept in the button's tag is restored
 * into it.
 */
class ForgetPatternClickListener implements View.OnClickListener {
    final ConfirmLockPatternFragment outer;
    final Activity activity;

    ForgetPatternClickListener(ConfirmLockPatternFragment f, Activity a) {
        outer = f;
        activity = a;
    }

    public void onClick(View view) {
        AntiSpamBaseFragment unlock = new AntiSpamBaseFragment(activity, outer.lockPatternUtils,
                outer.getForgotAccountIntent());
        outer.accountDialog = unlock.unlockDialog;
        if (view.getTag() instanceof Bundle) {
            outer.accountDialog.onRestoreInstanceState((Bundle) view.getTag());
        }
        outer.accountDialog.show();
    }
}
