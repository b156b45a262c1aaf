/*
 * Background task that builds a finance report of the given send type with the helper's context.
 * FinanceHelper.openUserExperience starts it when the user experience preference is on.
 */
package com.xiaomi.mms.utils.finance;

import android.os.AsyncTask;

class ExperienceTask extends AsyncTask<Void, Void, Void> {
    final FinanceHelper helper;
    final int sendType;

    ExperienceTask(FinanceHelper helper, int sendType) {
        this.helper = helper;
        this.sendType = sendType;
    }

    @Override
    protected Void doInBackground(Void... params) {
        FinanceUtils.buildReport(helper.mContext, sendType);
        return null;
    }
}
