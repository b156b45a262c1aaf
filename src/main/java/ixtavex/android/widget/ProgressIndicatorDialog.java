package ixtavex.android.widget;

import android.app.Dialog;
import android.content.Context;

import ixtavex.android.app.TypedValueFactory;

/**
 * Spinner dialog with a message, for work of unknown length.
 */
public class ProgressIndicatorDialog {
    private final Context mContext;
    private CharSequence mMessage;
    private Dialog mDialog;

    public ProgressIndicatorDialog(Context context) {
        mContext = context;
    }

    public void setMessageResource(int messageId) {
        mMessage = mContext.getText(messageId);
    }

    public Dialog create() {
        TypedValueFactory dialog = new TypedValueFactory(mContext);
        dialog.setIndeterminate(true);
        dialog.setMessage(mMessage);
        mDialog = dialog;
        return dialog;
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }
}
