/*
 * Links a dialog's cancel event to its ProgressTask, cancelling the task with interruption when
 * the dialog is cancelled.
 */
package mifx.miui.device;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final ProgressTask owner;

    DialogCancelListener(ProgressTask progresstask) {
        owner = progresstask;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface) {
        owner.cancel(true);
    }
}
