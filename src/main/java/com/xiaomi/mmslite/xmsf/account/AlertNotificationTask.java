/*
 * Counts data in the background, then asks AlertSyncService on the main thread to show either the
 * master or the sub alert notification. Only the SMS count is computed, by DirtyMessageCounter;
 * the note, contact and picture counts stay at zero and are passed on as they are. The days value
 * reaches only the master notification.
 */
package com.xiaomi.mmslite.xmsf.account;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.xiaomi.mmslite.xmsf.account.cloud.DirtyMessageCounter;

class AlertNotificationTask extends AsyncTask<Void, Void, Void> {
    private int contactCount = 0;
    private Context mContext;
    private int picCount = 0;
    private boolean isMaster = false;
    private int days = 0;
    private int noteCount = 0;
    private int smsCount = 0;
    final AlertSyncService service;

    public AlertNotificationTask(AlertSyncService service, Context context, boolean master, int diff) {
        super();
        this.service = service;
        this.mContext = context;
        this.isMaster = master;
        this.days = diff;
        Log.d("AlertSyncService", "NotificationTask days = " + diff + " for " + (this.isMaster ? "master" : "sub"));
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The count is kept in a field, not returned, and onPostExecute reads it after this method
        // has finished.
        this.smsCount = DirtyMessageCounter.countDirtyMessages(this.mContext);
        Log.d("AlertSyncService", "NotificationTask mPicCount = " + this.picCount);
        return null;
    }

    /**
     * Cancellation only logs, so no notification is shown.
     */
    @Override
    protected void onCancelled(Void result) {
        Log.d("AlertSyncService", "onCancelled for " + (this.isMaster ? "master" : "sub"));
        super.onCancelled(result);
    }

    @Override
    protected void onPostExecute(Void result) {
        Log.d("AlertSyncService", "onPostExecute for " + (this.isMaster ? "master" : "sub"));
        // isMaster, fixed in the constructor, picks the notification; the sub variant gets no days
        // value.
        if (this.isMaster) {
            this.service.showMasterAlertNotification(this.mContext, this.days, this.noteCount, this.contactCount, this.smsCount, this.picCount);
        } else {
            this.service.showSubAlertNotification(this.mContext, this.noteCount, this.contactCount, this.smsCount, this.picCount);
        }
    }
}
