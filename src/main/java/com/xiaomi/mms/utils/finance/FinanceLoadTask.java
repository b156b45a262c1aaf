package com.xiaomi.mms.utils.finance;

import android.os.AsyncTask;

import com.xiaomi.mms.utils.finance.store.FinanceCache;

/**
 * Loads the FinanceReportData for a message id in the background and applies its pending content,
 * then builds the activity's views on the UI thread.
 */
class FinanceLoadTask extends AsyncTask<Void, Void, Void> {

    final FinanceDetailsActivity activity;
    final long msgId;

    FinanceLoadTask(FinanceDetailsActivity activity, long msgId1) {
        this.activity = activity;
        this.msgId = msgId1;
    }

    @Override
    protected Void doInBackground(Void... params) {
        FinanceCache financeCache = new FinanceCache(activity);
        // Written straight into the activity from the background thread; initViews reads it only
        // in onPostExecute, after this returns.
        activity.financeData = financeCache.get(msgId);
        activity.financeData.applyPendingContent();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // A finishing activity is left alone, so views are not built for a screen that is closing.
        if (!activity.isFinishing()) {
            activity.initViews();
        }
    }
}
