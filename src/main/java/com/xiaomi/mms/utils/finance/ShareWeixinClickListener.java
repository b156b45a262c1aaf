/*
 * Click handler that asks the activity to share through wechatShareComponent, passing the message
 * resource shown when that app is not installed.
 */
package com.xiaomi.mms.utils.finance;

import android.view.View;

import com.miui.mmslite.R;

class ShareWeixinClickListener implements View.OnClickListener {
    final FinanceDetailsActivity activity;

    ShareWeixinClickListener(FinanceDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.shareTo(FinanceDetailsActivity.wechatShareComponent, R.string.share_weixin_not_installed);
    }
}
