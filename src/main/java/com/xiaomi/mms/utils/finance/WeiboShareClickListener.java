/*
 * Click handler that calls FinanceDetailsActivity.shareTo with weiboShareComponent;
 * share_weibo_not_installed is shown when starting it fails.
 */
package com.xiaomi.mms.utils.finance;

import android.view.View;

import com.miui.mmslite.R;

class WeiboShareClickListener implements View.OnClickListener {
    final FinanceDetailsActivity activity;

    WeiboShareClickListener(FinanceDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.shareTo(FinanceDetailsActivity.weiboShareComponent, R.string.share_weibo_not_installed);
    }
}
