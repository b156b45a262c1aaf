package com.android.contacts.list;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.miui.mmslite.R;

import ixtavex.android.app.AlertDialogBuilder;

/**
 * Asks whether to put the picked contact on the home screen, and hands the shortcut to the
 * listener when the user agrees.
 */
public class ContactShortcutSelectedDialogFragment extends DialogFragment {
    private ShortcutIntentBuilder.OnShortcutIntentCreatedListener mListener;
    private Uri mContactUri;

    public void showDialog(Context context, ShortcutIntentBuilder.OnShortcutIntentCreatedListener listener,
            Uri contactUri) {
        mListener = listener;
        mContactUri = contactUri;
        show(((Activity) context).getFragmentManager(), "ContactShortcutSelectedDialogFragment");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialogBuilder(getActivity()).setMessage(R.string.contact_shortcut_confirm)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener == null || mContactUri == null) {
                            return;
                        }
                        Intent shortcut = new Intent();
                        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, mContactUri));
                        mListener.onShortcutIntentCreated(mContactUri, shortcut);
                    }
                }).create();
    }
}
