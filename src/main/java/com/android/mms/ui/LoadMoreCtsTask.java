/*
 * Background task that tops up stored messages from the server for the activity's current keyword
 * and options. On the UI thread it then records the search and clears the load-more flag. If the
 * activity is still open, it either loads one message from the database or shows a failure toast.
 */
package com.android.mms.ui;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.mms.data.FestivalDatabase;
import com.miui.mmslite.R;

class LoadMoreCtsTask extends AsyncTask<Void, Void, Void> {
    /**
     * Server result: stays 0 when no query runs; a positive value triggers a database load and a
     * negative value a failure toast.
     */
    int ret = 0;
    final FestivalCtsActivity activity;

    LoadMoreCtsTask(FestivalCtsActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... param) {
        if (!TextUtils.isEmpty(this.activity.mCtsKeyword)) {
            // Called before mCtsType and mCtsPos are read below.
            this.activity.updateCtsOption();
            // Only query the server while the local store is small and recent results were few
            if (FestivalDatabase.getInstance().getCtsMessageCount(this.activity.mCtsKeyword, this.activity.mCtsType, this.activity.mCtsPos) < 200 && this.activity.mLastCount < 10) {
                this.ret = FestivalDatabase.getInstance().getMoreCtsMessagesFromServer(this.activity.getFinalCtsKeyword(this.activity.mCtsKeyword), this.activity.mCtsType, this.activity.mCtsPos);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        this.activity.recordLastSearch();
        // Cleared before the finishing check, so the flag resets even while the activity is
        // closing.
        this.activity.mIsCtsLoadMoreRuning = false;
        if (!this.activity.isFinishing()) {
            // Loads from the database only when the server returned something and no message body
            // is currently shown.
            if (this.ret > 0 && !TextUtils.isEmpty(this.activity.mCtsKeyword) && TextUtils.isEmpty(this.activity.getCurrentCtsBody())) {
                this.activity.loadOneCtsFromDBAsync();
            } else if (this.ret < 0) {
                Toast.makeText(this.activity, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
            }
        }
        super.onPostExecute(result);
    }
}
