package com.xiaomi.mms.privatemms;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinning wait while a password is checked.
 */
class LoadingDialog extends ProgressDialog {
    LoadingDialog(Context context) {
        super(context);
        setIndeterminate(true);
        setCancelable(false);
    }
}
