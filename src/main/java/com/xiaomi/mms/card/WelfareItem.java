/*
 * Card item for welfare promotions. It inflates its own stub, picks a title, image and details
 * label from the item's first extra field, and on click opens WelfareWebViewActivity with the
 * item's extension string as the page URL.
 */
package com.xiaomi.mms.card;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.miui.mmslite.R;
import com.xiaomi.mms.feature.welfare.WelfareWebViewActivity;

public class WelfareItem extends BaseCardItem {

    public WelfareItem(Context context) {
        super(context);
    }

    @Override
    public View initViews(View rootView) {
        return inflateStub(rootView, R.id.welfare_item_stub);
    }

    @Override
    public void showImpl() {
        String mxexfield = mItem.getMxExField(0);
        // A null or empty field means type 1; any other value must be a decimal integer, or new
        // Integer throws NumberFormatException.
        int type = TextUtils.isEmpty(mxexfield) ? 1 : new Integer(mxexfield).intValue();
        getRoot().setVisibility(View.VISIBLE);
        // Type 3 shows the win variant and type 2 the lottery variant; every other value,
        // including 1 and unknown numbers such as 7, falls back to the share variant.
        if(type == 3) {
            mTitleView.setText(R.string.welfare_title_win);
            mImage.setImageResource(R.drawable.welfare_win);
            moreDetailsTitle.setText(R.string.welfare_more_details_win);
        } else if(type == 2) {
            mTitleView.setText(R.string.welfare_title_lottery);
            mImage.setImageResource(R.drawable.welfare_lottery);
            moreDetailsTitle.setText(R.string.welfare_more_details_lottery);
        } else {
            mTitleView.setText(R.string.welfare_title_share);
            mImage.setImageResource(R.drawable.welfare_share);
            moreDetailsTitle.setText(R.string.welfare_more_details_share);
        }
    }

    @Override
    public void onItemClick() {
        String url = mItem.getMx2Extension();
        openWelfare(getRoot().getContext(), url);
    }

    /**
     * Being static, it needs only a context, so it can run without a card. The url is passed
     * through unchecked and may be null or empty, and the title always comes from the same string
     * resource.
     */
    public static void openWelfare(Context context, String url) {
        Intent intent = new Intent(context, WelfareWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title",
                context.getString(R.string.welfare_title));
        context.startActivity(intent);
    }
}
