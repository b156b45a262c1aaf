/*
 * Runs an AsyncTask whose progress dialog follows the task's lifetime. The dialog is shown before
 * background work starts and dismissed when the work finishes or is cancelled. Cancelling the
 * dialog in turn cancels the task.
 */
package mifx.miui.device;

import android.content.Context;
import android.os.AsyncTask;

import ixtavex.android.app.TypedValueFactory;

public abstract class ProgressTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    protected TypedValueFactory mDialog;

    public ProgressTask(TypedValueFactory aDialog) {
        init(aDialog);
    }

    public ProgressTask(Context context, int titleId, int messageId, boolean cancelable) {
        TypedValueFactory ProgressDialog = new TypedValueFactory(context);
        // A resource id of 0 means no title or message: the text is set to null and no resource is
        // looked up.
        String title = titleId == 0 ? null : context.getResources().getString(titleId);
        String message = messageId == 0 ? null : context.getResources().getString(messageId);
        
        ProgressDialog.setTitle(title);
        ProgressDialog.setMessage(message);
        ProgressDialog.setIndeterminate(true);
        ProgressDialog.setCancelable(cancelable);
        ProgressDialog.setOnCancelListener(null);
        // init replaces the null cancel listener set above with one that cancels this task.
        init(ProgressDialog);
    }

    private void init(TypedValueFactory aDialog) {
        mDialog = aDialog;
        // A null dialog is allowed; every dialog call below checks for it, so the task then runs
        // without any UI.
        if (mDialog != null) {
            mDialog.setOnCancelListener(new DialogCancelListener(this));
        }
    }

    public void setDialogType(int type) {
        if (mDialog != null) {
            mDialog.getWindow().setType(type);
        }
    }

    @Override
    protected void onPreExecute() {
        if (mDialog != null) {
            mDialog.show();
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        dismissDialog();
    }

    @Override
    public void onCancelled() {
        dismissDialog();
    }

    /**
     * Dismisses only a dialog that is still showing. Any exception is swallowed, so the finish and
     * cancel callbacks never throw.
     */
    private void dismissDialog() {
        try {
            if ((mDialog != null) && (mDialog.isShowing())) {
                mDialog.dismiss();
            }
        } catch (Exception ex) {
        }
    }
}
