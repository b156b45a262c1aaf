/*
 * Card for a finance report message. showImpl starts a FinanceLoadTask that fetches the report by
 * message id, and updateViews then shows either the plain message body or a title, the monthly
 * income and one line per account. Clicking opens FinanceDetailsActivity only after a report was
 * found.
 */
package com.xiaomi.mms.utils.finance.card;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mms.MmsApp;
import com.miui.mmslite.R;
import com.xiaomi.mms.app.cache.DisplayConfig;
import com.xiaomi.mms.utils.finance.FinanceDetailsActivity;
import com.xiaomi.mms.utils.finance.FinanceReportData;
import com.xiaomi.mms.utils.finance.FinanceUtils;
import com.xiaomi.mms.utils.finance.AccountAmount;
import com.xiaomi.mms.utils.finance.store.FinanceCache;
import com.xiaomi.channel.tools.AsyncTaskUtils;

public class MonthlyIncomeCard extends FinanceCard {
    private TextView mDateView;
    private ImageView mImage;
    private View mMoreView;
    private View divider;
    private TextView incomeView;

    public MonthlyIncomeCard(Context context) {
        super(context);
    }

    @Override
    public View initViews(View rootView) {
        // A ViewStub can be inflated only once; FinanceCard.show calls this only while its root is
        // still null, which keeps that rule.
        View root = ((ViewStub) rootView.findViewById(R.id.finance_item_stub)).inflate();
        mDateView = (TextView) root.findViewById(R.id.date);
        mImage = (ImageView) root.findViewById(R.id.finance_image);
        incomeView = (TextView) root.findViewById(R.id.income);
        mMoreView = root.findViewById(R.id.more_details);
        divider = root.findViewById(R.id.split);
        return root;
    }

    @Override
    public void showImpl() {
        // A new FinanceCache per show still finds earlier loads, since its memory map is static
        // and shared by all instances.
        FinanceCache store = new FinanceCache(mContext);
        AsyncTaskUtils.executeOnPoolOne(new FinanceLoadTask(this, store), new MonthlyIncomeCard[]{this});
    }

    final void updateViews() {
        // No report found: fall back to the message body and hide the detail views.
        if (financeData == null) {
            mDateView.setText(mItem.getBody());
            mImage.setVisibility(View.GONE);
            incomeView.setVisibility(View.GONE);
            mMoreView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        else {
            mImage.setVisibility(View.VISIBLE);
            incomeView.setVisibility(View.VISIBLE);
            mMoreView.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);

            String title = FinanceUtils.getTitle(DisplayConfig.getApplication(), financeData.reportDate, financeData.reportType);
            mDateView.setText(title);

            // The first total fills R.string.month_income; each account then adds an indented line
            // with two decimals, e.g. amount 1234.5 becomes "  name: 1234.50".
            String s = MmsApp.getApplication().getString(R.string.month_income, financeData.totals[0]);
            StringBuilder sb = new StringBuilder(s);
            for(AccountAmount as : financeData.inputStatistic.values()) {
                sb.append(String.format("\n  %s: %.2f", as.account.name, as.amount));
            }
            incomeView.setText(sb.toString());
        }
    }

    @Override
    public void onItemClick() {
        // Does nothing until a report has been loaded.
        if (financeData != null) {
            Intent intent = new Intent(getRoot().getContext(), FinanceDetailsActivity.class);
            intent.putExtra("extra_msg_id", mItem.getMsgId());
            getRoot().getContext().startActivity(intent);
        }
    }


    /**
     * Written by FinanceLoadTask off the UI thread and read after onPostExecute; stays null when
     * no store has the report, and keeps the previous message's report until the next load
     * completes.
     */
    FinanceReportData financeData;
}
