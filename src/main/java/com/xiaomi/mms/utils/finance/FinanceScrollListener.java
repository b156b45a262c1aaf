/*
 * Reacts to scrolling of the finance details screen by starting one-time animations once certain
 * views come fully into view. It reads and writes FinanceDetailsActivity's isReportHidden and
 * isIntroduceMode flags, which act as once-only latches: each block checks its flag and sets it
 * before starting its animations, so later scroll events skip it. The activity's views,
 * relationViews list, handler and financeData must be set up before scrolling begins.
 */
package com.xiaomi.mms.utils.finance;

import com.xiaomi.mms.app.cache.DisplayConfig;
import com.miui.mmslite.R;

import java.util.Iterator;

class FinanceScrollListener implements ScrollListener {
    final FinanceDetailsActivity activity;

    FinanceScrollListener(FinanceDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // One buffer serves both location lookups; index 1 holds the view's top edge on screen.
        int[] location = new int[2];
        if (!activity.isReportHidden) {
            activity.relationshipContainer.getLocationOnScreen(location);
            // A bottom edge above the screen height means the whole container is visible. For
            // example, a top of 1500 plus a height of 300 gives 1800, which is below a 1920 screen
            // height, so the hearts animate.
            if (location[1] + activity.relationshipContainer.getHeight() < DisplayConfig.getScreenHeight()) {
                activity.isReportHidden = true;
                for (Iterator iterator = activity.relationViews.iterator(); iterator.hasNext();) {
                    RelationshipView relationView = (RelationshipView) iterator.next();
                    relationView.showAnimation();
                }
            }
        }

        if (!activity.isIntroduceMode) {
            activity.totalIncomeView.getLocationOnScreen(location);
            if (location[1] + activity.totalIncomeView.getHeight() < DisplayConfig.getScreenHeight()) {
                activity.isIntroduceMode = true;
                // Three count-up animators are posted to the activity's handler: income from
                // totals[0], payment from totals[1] and net asset.
                activity.mHandler.post(new NumberCountAnimator(
                                activity.mHandler,
                                activity.totalIncomeView, activity.financeData.totals[0],
                                activity.getString(R.string.money_indicate)
                        )
                );
                activity.mHandler.post(new NumberCountAnimator(
                                activity.mHandler,
                                activity.totalPaymentView, activity.financeData.totals[1],
                                activity.getString(R.string.money_indicate)
                        )
                );
                activity.mHandler.post(new NumberCountAnimator(
                                activity.mHandler,
                                activity.totalView, activity.financeData.netAsset,
                                activity.getString(R.string.money_indicate)
                        )
                );
            }
        }

    }
}
