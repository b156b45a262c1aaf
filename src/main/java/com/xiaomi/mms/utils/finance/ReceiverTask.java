/*
 * Background work for FinanceReceiver. When scheduler.isAvailable() is true, it builds the report
 * with send type 2, saves the last-send mark and schedules the next run. The mark is saved only
 * after the report has been built, and the next run is scheduled after that.
 */
package com.xiaomi.mms.utils.finance;

import android.content.Context;
import android.os.AsyncTask;

class ReceiverTask extends AsyncTask<Void, Void, Void> {
    final FinanceReceiver receiver;
    final Context context;

    ReceiverTask(FinanceReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        FinanceScheduler scheduler = new FinanceScheduler(context);
        if (scheduler.isAvailable()) {
            FinanceUtils.buildReport(context, 2);
            scheduler.saveLastSendMark();
            scheduler.scheduleNext();
        }
        return null;
    }
}
