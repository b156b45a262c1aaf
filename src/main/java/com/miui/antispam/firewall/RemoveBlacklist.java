/*
 * Removes the numbers passed in the "numbers" extra from the blacklist by running
 * RemoveBlacklistTask. If "needConfirm" is true, a dialog is shown first, and its confirm, cancel
 * and dismiss actions go to separate listeners. Otherwise the task starts at once.
 */
package com.miui.antispam.firewall;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import ixtavex.android.app.AlertDialogBuilder;

import com.miui.mmslite.R;

public class RemoveBlacklist extends Activity {
    String[] numbers;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        this.numbers = intent.getStringArrayExtra("numbers");
        // needConfirm defaults to false, so without the extra the removal starts at once; the
        // return keeps the task from starting before the dialog is answered.
        if (intent.getBooleanExtra("needConfirm", false)) {
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.setTitle(R.string.dlg_remove_blacklist);
            builder.setPositiveButton(17039370, new RemoveBlacklistConfirmListener(this));
            builder.setNegativeButton(17039360, new RemoveBlacklistFinishListener(this));
            builder.setOnCancelListener(new RemoveBlacklistCancelListener(this));
            builder.create().show();
            return;
        }
        startRemoveTask();
    }

    final void startRemoveTask() {
        // The thread-pool executor runs the task alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        new RemoveBlacklistTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }
}
