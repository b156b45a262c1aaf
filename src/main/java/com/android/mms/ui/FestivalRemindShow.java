/*
 * A tappable card shown through the FinanceCard base that prompts the user to send a festival SMS.
 * initViews inflates the card's ViewStub and keeps its text views, showImpl makes the root visible
 * and fills in the two strings, and a tap opens FestivalMessageSelectTypeActivity.
 */
package com.android.mms.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.mmslite.R;
import com.xiaomi.mms.utils.finance.card.FinanceCard;

public class FestivalRemindShow extends FinanceCard {
    private TextView mTitleView;
    private ImageView mImage;
    private TextView mSendTextView;

    public FestivalRemindShow(Context context) {
        super(context);
    }

    @Override
    public View initViews(View root) {
        // A ViewStub can be inflated only once, because it leaves the view hierarchy afterwards,
        // so initViews must run once per root.
        View festivalView = ((ViewStub) root.findViewById(R.id.festival_item_stub)).inflate();
        mTitleView = (TextView) festivalView.findViewById(R.id.festival_title);
        mImage = (ImageView) festivalView.findViewById(R.id.festival_image);
        mSendTextView = (TextView) festivalView.findViewById(R.id.send_title);
        return festivalView;
    }

    @Override
    public void showImpl() {
        getRoot().setVisibility(View.VISIBLE);
        mTitleView.setText(mContext.getString(R.string.festival_sms_title));
        mSendTextView.setText(mContext.getString(R.string.festival_sms_send_immediately));
    }

    /**
     * The intent has no action, so the selection screen opens in normal mode and sends the chosen
     * text through a new-message screen.
     */
    @Override
    public void onItemClick() {
        final Intent intent = new Intent(getRoot().getContext(),
                FestivalMessageSelectTypeActivity.class);
        getRoot().getContext().startActivity(intent);
    }
}
