/*
 * Loads the report for the owner card's message from FinanceCache into owner.financeData on a
 * background thread, then calls updateViews on the UI thread for the card passed to execute;
 * MonthlyIncomeCard passes itself as both.
 */
package com.xiaomi.mms.utils.finance.card;

import android.os.AsyncTask;

import com.xiaomi.mms.utils.finance.store.FinanceCache;

class FinanceLoadTask extends AsyncTask<MonthlyIncomeCard, Void, Void> {
    final MonthlyIncomeCard owner;
    MonthlyIncomeCard card;
    final FinanceCache store;

    FinanceLoadTask(MonthlyIncomeCard owner, FinanceCache store) {
        this.owner = owner;
        this.store = store;
    }

    @Override
    protected Void doInBackground(MonthlyIncomeCard... card) {
        this.card = card[0];
        owner.financeData = store.get(owner.mItem.getMsgId());
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        card.updateViews();
    }
}
