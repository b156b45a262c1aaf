package mifx.miui.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import ixtavex.android.app.AlertDialogBuilder;
import ixtavex.android.app.TypedValueFactory;

/**
 * A dialog kept by the fragment manager: an alert with title, message and up to two buttons
 * (TYPE_ALERT), or a spinner beside the message (TYPE_PROGRESS). Type, title, message and
 * cancelability survive recreation; the buttons and the dismiss listener are set on each instance.
 */
public class SimpleDialogFragment extends DialogFragment {
    public static final int TYPE_ALERT = 1;
    public static final int TYPE_PROGRESS = 2;

    private int mPositiveTextId;
    private DialogInterface.OnClickListener mPositiveListener;
    private int mNegativeTextId;
    private DialogInterface.OnClickListener mNegativeListener;
    private DialogInterface.OnDismissListener mOnDismissListener;

    public static class AlertDialogFragmentBuilder {
        private final Bundle mArgs = new Bundle();

        public AlertDialogFragmentBuilder(int type) {
            mArgs.putInt("type", type);
        }

        public AlertDialogFragmentBuilder setTitle(String title) {
            mArgs.putString("title", title);
            return this;
        }

        public AlertDialogFragmentBuilder setMessage(String message) {
            mArgs.putString("message", message);
            return this;
        }

        public AlertDialogFragmentBuilder setCancelable(boolean cancelable) {
            mArgs.putBoolean("cancelable", cancelable);
            return this;
        }

        public SimpleDialogFragment create() {
            SimpleDialogFragment fragment = new SimpleDialogFragment();
            fragment.setArguments(mArgs);
            fragment.setCancelable(mArgs.getBoolean("cancelable", true));
            return fragment;
        }
    }

    public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        mPositiveTextId = textId;
        mPositiveListener = listener;
    }

    public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        mNegativeTextId = textId;
        mNegativeListener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args.getInt("type") == TYPE_PROGRESS) {
            TypedValueFactory progress = new TypedValueFactory(getActivity());
            progress.setIndeterminate(true);
            progress.setMessage(args.getString("message"));
            return progress;
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"));
        if (mPositiveTextId != 0) {
            builder.setPositiveButton(mPositiveTextId, mPositiveListener);
        }
        if (mNegativeTextId != 0) {
            builder.setNegativeButton(mNegativeTextId, mNegativeListener);
        }
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }
}
