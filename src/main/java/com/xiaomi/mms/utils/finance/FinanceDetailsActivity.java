/*
 * Shows the finance report for one message. onCreate reads the message id from the intent and
 * starts FinanceLoadTask, which fills financeData in the background and then calls initViews on
 * the UI thread, so initViews cannot run earlier. When mxCount is 0 the report part is hidden, an
 * introduction is shown, and only then are the totals animated. Otherwise it builds the savings
 * and percentage animations, the share buttons, and the relationship and help contact views.
 * Contact listeners added during setup are removed in onDestroy, and shareTo sends the report text
 * to one explicit app component.
 */
package com.xiaomi.mms.utils.finance;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ixtavex.android.app.ActionBarActivity;

import com.android.mms.data.Contact;
import com.miui.mmslite.R;
import com.xiaomi.channel.tools.AsyncTaskUtils;
import com.xiaomi.mms.utils.log.LogHelper;

import java.util.ArrayList;

public class FinanceDetailsActivity extends ActionBarActivity {

    /**
     * Fixed share targets; each click listener passes one of them to shareTo.
     */
    static final ComponentName wechatShareComponent = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
    static final ComponentName weiboShareComponent = new ComponentName("com.sina.weibo", "com.sina.weibo.ComposerDispatchActivity");
    static final ComponentName miliaoShareComponent = new ComponentName("com.xiaomi.channel", "com.xiaomi.channel.control.SystemShareActivity");

    /**
     * Written by FinanceLoadTask on a background thread and null until then; initViews reads it
     * only after that task ends.
     */
    FinanceReportData financeData;

    Handler mHandler = new Handler();
    /**
     * Every RelationshipView and HelpView created, kept so onDestroy can unregister each from
     * Contact.
     */
    private ArrayList<Contact.UpdateListener> updateListeners = new ArrayList<Contact.UpdateListener>();

    private FinanceScrollView scrollView;

    ArrayList<RelationshipView> relationViews = new ArrayList<RelationshipView>();
    private ListView incomeListView;

    ImageView awardsImageView;
    private View mxReportView;
    private View introduceView;
    private TextView creditView;
    private TextView monthView;
    private TextView peopleView;
    private TextView saveView;
    private TextView summarizeView;
    TextView totalIncomeView;
    TextView totalPaymentView;
    TextView totalView;
    ViewGroup relationshipContainer;
    /**
     * Set to true together with isIntroduceMode, only when the report has no mx records.
     */
    boolean isReportHidden = false;
    boolean isIntroduceMode = false;
    private ListView paymentListView;
    private Typeface alternateTypeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.finance_details);

        alternateTypeface = Typeface.createFromAsset(getAssets(), "finance/fonts/alternate.ttf");

        Intent intent = getIntent();
        // A missing extra gives -1, which is passed on to the load task unchanged.
        long id = intent.getLongExtra("extra_msg_id", -1);
        loadData(id);
    }

    private void loadData(long id) {
        FinanceLoadTask prepareTask = new FinanceLoadTask(this, id);
        AsyncTaskUtils.executeOnPoolOne(prepareTask, new Void[0]);
    }

    final void initViews() {
        scrollView = (FinanceScrollView) findViewById(R.id.root_scrollview);
        mxReportView = findViewById(R.id.mx_report);
        introduceView = findViewById(R.id.introduce_finance_report);

        monthView = (TextView) findViewById(R.id.month_view);
        monthView.setText(FinanceUtils.getTitle(this, financeData.reportDate, financeData.reportType));

        // With no mx records, the branch below that builds mx views is skipped, so the fields it
        // assigns stay null.
        if (financeData.mxCount == 0) {
            mxReportView.setVisibility(View.GONE);
            introduceView.setVisibility(View.VISIBLE);
            isReportHidden = true;
            isIntroduceMode = true;
        } else {
            summarizeView = (TextView) findViewById(R.id.mx_summarize);
            String mxSummarize = getString(R.string.mx_summarize, financeData.msgCount, financeData.mxCount);
            summarizeView.setText(Html.fromHtml(mxSummarize));

            saveView = (TextView) findViewById(R.id.mx_save_view);
            saveView.setTypeface(alternateTypeface);
            // Counts the savings figure up to mxMoney, formatted with two decimals.
            mHandler.post(new NumberCountAnimator(mHandler, saveView, financeData.mxMoney, "%.2f"));

            peopleView = (TextView) findViewById(R.id.mx_people_view);
            peopleView.setTypeface(alternateTypeface);
            awardsImageView = (ImageView) findViewById(R.id.awards_text_imageview);
            // When the percentage count ends, ImageFadeListener fades in awardsImageView, so that
            // field must be assigned before this animator is posted.
            NumberCountAnimator numberCountAnimator = new NumberCountAnimator(mHandler, peopleView, financeData.mxPercent, "%d%%");
            AnimationEndListener animationEndListener = new ImageFadeListener(this);
            numberCountAnimator.setListener(animationEndListener);
            mHandler.post(numberCountAnimator);

            findViewById(R.id.weibo_share_textview).setOnClickListener(new WeiboShareClickListener(this));
            findViewById(R.id.weixin_share_textview).setOnClickListener(new ShareWeixinClickListener(this));
            findViewById(R.id.miliao_share_textview).setOnClickListener(new ShareMiliaoClickListener(this));

            relationshipContainer = (ViewGroup) findViewById(R.id.relationship);
            // Each contact gets a cell of width 0 with weight 1, so cells share the row evenly:
            // three contacts each get a third.
            for (NumberRecord numberRecord : financeData.relationshipContacts) {
                RelationshipView relationView = new RelationshipView();
                relationView.init(this, numberRecord.number, numberRecord.count);
                View rootView = relationView.getRootView();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.weight = 1;
                rootView.setLayoutParams(layoutParams);
                relationshipContainer.addView(rootView);
                // Added to updateListeners so onDestroy can unregister it, and also kept in
                // relationViews.
                updateListeners.add(relationView);
                relationViews.add(relationView);
            }

            // One picture per help contact, chosen by that contact's position in helpContacts.
            Drawable drawables[] = new Drawable[3];
            drawables[0] = getResources().getDrawable(R.drawable.finance_wild_people01);
            drawables[1] = getResources().getDrawable(R.drawable.finance_wild_people02);
            drawables[2] = getResources().getDrawable(R.drawable.finance_wild_people03);

            ViewGroup helpContainer = (ViewGroup) findViewById(R.id.help);
            int index = 0;
            for (String helpString : financeData.helpContacts) {
                HelpView helpView = new HelpView();
                helpView.setup(this, drawables[index], helpString);
                View rootView = helpView.getRootView();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.weight = 1;
                rootView.setLayoutParams(layoutParams);
                helpContainer.addView(rootView);
                updateListeners.add(helpView);
                index++;
            }
        }

        totalIncomeView = (TextView) findViewById(R.id.total_income);
        totalPaymentView = (TextView) findViewById(R.id.total_payment);
        totalView = (TextView) findViewById(R.id.total);
        incomeListView = (ListView) findViewById(R.id.income_list_view);
        paymentListView = (ListView) findViewById(R.id.payment_list_view);

        // Each adapter takes the values of a statistic map as an array, so rows follow the map's
        // iteration order.
        FinanceDetailAdapter incomeListAdapter = new FinanceDetailAdapter(this, financeData.inputStatistic.values().toArray(new AccountAmount[financeData.inputStatistic.values().size()]));
        incomeListView.setAdapter(incomeListAdapter);
        FinanceDetailAdapter paymentListAdapter = new FinanceDetailAdapter(this, financeData.paymentStatistic.values().toArray(new AccountAmount[financeData.paymentStatistic.values().size()]));
        paymentListView.setAdapter(paymentListAdapter);
        // The totals are animated only in introduce mode.
        if (isIntroduceMode) {
            mHandler.post(new NumberCountAnimator(mHandler, totalIncomeView, financeData.totals[0], getString(R.string.money_indicate)));
            mHandler.post(new NumberCountAnimator(mHandler, totalPaymentView, financeData.totals[1], getString(R.string.money_indicate)));
            mHandler.post(new NumberCountAnimator(mHandler, totalView, financeData.netAsset, getString(R.string.money_indicate)));
        }

        creditView = (TextView) findViewById(R.id.credit_view);
        creditView.setTypeface(alternateTypeface);
        // The credit total is shown at once, with two decimals: 12.5 becomes "12.50".
        creditView.setText(String.format("%.2f", financeData.totals[2]));

        ViewGroup commonServiceContainer = (ViewGroup) findViewById(R.id.common_service);
        // One inflated row per common service, each getting an equal share of the container's
        // width through weight 1.
        for (NumberRecord commonService : financeData.commonService) {
            View root = View.inflate(this, R.layout.finance_common_service, null);
            TextView countTextView = (TextView) root.findViewById(R.id.count);
            countTextView.setTypeface(alternateTypeface);
            countTextView.setText(String.valueOf(commonService.count));
            TextView nameTextView = (TextView) root.findViewById(R.id.name);
            nameTextView.setText(commonService.name);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1;
            root.setLayoutParams(layoutParams);

            commonServiceContainer.addView(root);
        }

        // The scroll listener is attached last, once every view it might touch exists.
        scrollView.setScrollListener(new FinanceScrollListener(this));
    }

    @Override
    protected void onDestroy() {
        // Unregisters every listener added in initViews, so Contact no longer holds this activity
        // after it is destroyed.
        for (Contact.UpdateListener listener : updateListeners) {
            Contact.removeListener(listener);
        }

        super.onDestroy();
    }

    /**
     * Sends the share_mx_result text, filled with mxMoney and mxPercent, to one explicit
     * component. If starting it throws, for example because that app is absent, the error is
     * logged and error_msg is shown as a long toast.
     */
    final void shareTo(ComponentName component, int error_msg) {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_SEND);
        intent.setComponent(component);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.share_mx_result, financeData.mxMoney, financeData.mxPercent));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception e) {
            LogHelper.error("FinanceDetailsActivity", "share error: " + e.getMessage());
            Toast.makeText(this, error_msg, Toast.LENGTH_LONG).show();
        }
    }
}
