/*
 * Counts unsynced messages off the main thread, then back on the main thread either wipes at once
 * through the activity when the count is zero or asks the user first. The confirm dialog's OK
 * button reuses the activity's click listener, and Cancel only dismisses it.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.os.AsyncTask;
import android.util.Log;

import ixtavex.android.app.AlertDialogBuilder;

import com.miui.mmslite.R;
import com.xiaomi.mmslite.xmsf.account.cloud.DirtyMessageCounter;

class DirtyMmsCountTask extends AsyncTask<Void, Void, Void> {
    final RemoveAccountAlertActivity activity;
    private int dirtyMmsCount;

    DirtyMmsCountTask(RemoveAccountAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The count is written in doInBackground and read in onPostExecute; AsyncTask runs these
        // in order, so the field needs no locking.
        this.dirtyMmsCount = DirtyMessageCounter.countDirtyMessages(activity);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        Log.v("AlertSyncUtils", "mDirtyMmsCount is " + this.dirtyMmsCount);
        if (this.dirtyMmsCount == 0) {
            this.activity.finishWithWipe();
        } else {
            StringBuilder dataTypeListBuilder = new StringBuilder();
            // Any nonzero count reaches this branch, but only a positive one adds the formatted
            // count phrase to the message list.
            if (this.dirtyMmsCount > 0) {
                if (dataTypeListBuilder.length() > 0) {
                    dataTypeListBuilder.append(this.activity.getString(R.string.wipe_data_dialog_msg_separator));
                }
                dataTypeListBuilder.append(this.activity.getString(R.string.dirty_mms_count, new Object[]{Integer
                        .valueOf(this.dirtyMmsCount)}));
            }
            String wipeDataAlertMsg = this.activity.getString(R.string.wipe_data_dialog_msg, new
                    Object[]{dataTypeListBuilder.toString()});
            AlertDialogBuilder dialog = new AlertDialogBuilder(this.activity)
                    .setTitle(R.string.wipe_data_dialog_title)
                    .setMessage(wipeDataAlertMsg)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, this.activity.mOnClickListener);
            dialog.create().show();
        }
    }
}
