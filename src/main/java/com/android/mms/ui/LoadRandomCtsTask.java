/*
 * Background task that picks one random stored message for the current keyword and options. On the
 * UI thread it then shows that message, and starts a server fetch when none was found.
 */
package com.android.mms.ui;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.mms.data.FestivalDatabase;

class LoadRandomCtsTask extends AsyncTask<Void, Void, Void> {
    /**
     * Stays null when the keyword is empty or the database returns nothing.
     */
    FestivalDatabase.CtsItem cts = null;
    final FestivalCtsActivity activity;

    LoadRandomCtsTask(FestivalCtsActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... param) {
        if (!TextUtils.isEmpty(this.activity.mCtsKeyword)) {
            this.activity.updateCtsOption();
            this.cts = FestivalDatabase.getInstance().getOneRandomCtsMessageFromDB(this.activity.getFinalCtsKeyword(this.activity.mCtsKeyword), this.activity.mCtsType, this.activity.mCtsPos);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Reset even when the activity is finishing or the keyword has been cleared.
        this.activity.mIsCtsLoadRuning = false;
        if (!this.activity.isFinishing() && !TextUtils.isEmpty(this.activity.mCtsKeyword)) {
            this.activity.setCtsMessage(this.cts);
            // Nothing cached locally: fetch more messages from the server
            if (this.cts == null) {
                this.activity.loadMoreCtsMessagesFromServerAsync();
            }
        }
        super.onPostExecute(result);
    }
}
