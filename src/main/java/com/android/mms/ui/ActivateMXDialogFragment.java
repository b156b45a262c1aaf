/*
 * Builds an alert dialog that asks to enable the feature, with a fixed title and a message chosen
 * by whether CloudClient reports a domestic region. Positive and negative buttons are added only
 * if their setters were called before the dialog is created.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import ixtavex.android.app.AlertDialogBuilder;

import com.miui.mmslite.R;

import mifx.miui.net.CloudClient;

public class ActivateMXDialogFragment extends DialogFragment {
    private int mPositiveTextId;
    private DialogInterface.OnClickListener mPositiveClickListener;
    private int mNegativeTextId;
    private DialogInterface.OnClickListener mNegativeClickListener;

    /**
     * Stores the label and handler; they are read only in onCreateDialog, so a call after the
     * dialog is built has no effect on it.
     */
    public void setPositiveClickListener(int textId, DialogInterface.OnClickListener listener) {
        mPositiveTextId = textId;
        mPositiveClickListener = listener;
    }

    public void setNegativeClickListener(int textId, DialogInterface.OnClickListener listener) {
        mNegativeTextId = textId;
        mNegativeClickListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Activity activity = getActivity();
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setTitle(R.string.mx_enable)
                .setMessage(CloudClient.isDomesticRegion(activity) ?
                        R.string.mx_warning_notice : R.string.mx_int_warning_notice);
        // With neither setter called, the fields keep their defaults of 0 and null and the dialog
        // shows no positive button.
        if (mPositiveTextId != 0 || mPositiveClickListener != null) {
            builder.setPositiveButton(mPositiveTextId, mPositiveClickListener);
        }
        // Same rule as the positive button: the button appears if a label or a listener was set.
        if (mNegativeTextId != 0 || mNegativeClickListener != null) {
            builder.setNegativeButton(mNegativeTextId, mNegativeClickListener);
        }

        return builder.create();
    }
}
