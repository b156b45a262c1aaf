package com.xiaomi.mms.privatemms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.miui.mmslite.R;

/**
 * The dialog of the account unlock: its confirm button checks the password and leaves the dialog
 * open, so a wrong password can be typed again.
 */
class AccountDialog extends AlertDialog {
    private final View.OnClickListener mConfirmListener;

    AccountDialog(Context context, View content, View.OnClickListener confirmListener) {
        super(context);
        mConfirmListener = confirmListener;
        setTitle(R.string.lockpattern_forgot_pattern);
        setView(content);
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok),
                (DialogInterface.OnClickListener) null);
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
                (DialogInterface.OnClickListener) null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(mConfirmListener);
    }
}
