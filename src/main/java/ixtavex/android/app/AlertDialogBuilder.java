package ixtavex.android.app;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;

/**
 * Builds an AlertDialogBase the way AlertDialog.Builder builds a platform dialog.
 */
public class AlertDialogBuilder {
    private final AlertParams P;

    public AlertDialogBuilder(Context context) {
        P = new AlertParams(context);
    }

    public AlertDialogBuilder setTitle(int titleId) {
        return setTitle(P.mContext.getText(titleId));
    }

    public AlertDialogBuilder setTitle(CharSequence title) {
        P.mTitle = title;
        return this;
    }

    public AlertDialogBuilder setMessage(int messageId) {
        return setMessage(P.mContext.getText(messageId));
    }

    public AlertDialogBuilder setMessage(CharSequence message) {
        P.mMessage = message;
        return this;
    }

    /** Shows the drawable that the theme attribute names beside the title. */
    public AlertDialogBuilder setIconAttribute(int attrId) {
        TypedValue out = new TypedValue();
        P.mContext.getTheme().resolveAttribute(attrId, out, true);
        P.mIconId = out.resourceId;
        return this;
    }

    public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        P.mPositiveButtonText = P.mContext.getText(textId);
        P.mPositiveButtonListener = listener;
        return this;
    }

    public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        P.mNegativeButtonText = P.mContext.getText(textId);
        P.mNegativeButtonListener = listener;
        return this;
    }

    /** A dialog's only button, which is its positive one. */
    public AlertDialogBuilder setButton(int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(textId, listener);
    }

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        P.mCancelable = cancelable;
        return this;
    }

    public AlertDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        P.mOnCancelListener = listener;
        return this;
    }

    public AlertDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        P.mOnDismissListener = listener;
        return this;
    }

    /** A click on an item calls the listener with its position and dismisses the dialog. */
    public AlertDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        P.mItems = items;
        P.mOnClickListener = listener;
        return this;
    }

    /** A click checks the item and calls the listener; the dialog stays open. */
    public AlertDialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem,
            DialogInterface.OnClickListener listener) {
        P.mItems = items;
        P.mOnClickListener = listener;
        P.mCheckedItem = checkedItem;
        P.mIsSingleChoice = true;
        return this;
    }

    public AlertDialogBuilder setView(View view) {
        P.mView = view;
        return this;
    }

    public AlertDialogBase create() {
        AlertDialogBase dialog = new AlertDialogBase(P.mContext);
        P.apply(dialog.alertController);
        dialog.items = P.mItems;
        dialog.setCancelable(P.mCancelable);
        if (P.mCancelable) {
            dialog.setCanceledOnTouchOutside(true);
        }
        dialog.setOnCancelListener(P.mOnCancelListener);
        dialog.setOnDismissListener(P.mOnDismissListener);
        return dialog;
    }

    public AlertDialogBase show() {
        AlertDialogBase dialog = create();
        dialog.show();
        return dialog;
    }
}
