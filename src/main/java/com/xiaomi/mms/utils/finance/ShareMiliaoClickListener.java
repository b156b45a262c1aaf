/*
 * Click handler that asks the activity to share through miliaoShareComponent, passing the message
 * resource shown when that app is not installed.
 */
package com.xiaomi.mms.utils.finance;

import android.view.View;

import com.miui.mmslite.R;

class ShareMiliaoClickListener implements View.OnClickListener {
    final FinanceDetailsActivity activity;

    ShareMiliaoClickListener(FinanceDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.shareTo(FinanceDetailsActivity.miliaoShareComponent, R.string.share_miliao_not_installed);
    }
}
