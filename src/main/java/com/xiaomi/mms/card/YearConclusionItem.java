/*
 * Card item for a yearly summary. It inflates its own stub, always shows a fixed title, image and
 * details label, and opens ConclusionActivity when clicked.
 */
package com.xiaomi.mms.card;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.miui.mmslite.R;
import com.xiaomi.mms.feature.conclusion.ConclusionActivity;

public class YearConclusionItem extends BaseCardItem {

    public YearConclusionItem(Context context) {
        super(context);
    }

    @Override
    public View initViews(View rootView) {
        return inflateStub(rootView, R.id.year_conclusion_item_stub);
    }

    @Override
    public void showImpl() {
        // Unlike the welfare card, nothing here reads the item's fields, so every card of this
        // type looks the same.
        getRoot().setVisibility(View.VISIBLE);
        mTitleView.setText(R.string.year_conclusion_title);
        mImage.setImageResource(R.drawable.year_conclusion);
        moreDetailsTitle.setText(R.string.year_conclusion_more_details_title);
    }

    @Override
    public void onItemClick() {
        // The activity is started from the root view's context with no extras attached.
        Intent intent = new Intent(getRoot().getContext(),
                ConclusionActivity.class);
        getRoot().getContext().startActivity(intent);
    }
}
