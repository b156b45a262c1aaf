/*
 * Shared base for finance card items whose layout sits in a ViewStub holding a title, an image and
 * a more-details label.
 */
package com.xiaomi.mms.card;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.mmslite.R;
import com.xiaomi.mms.utils.finance.card.FinanceCard;

public abstract class BaseCardItem extends FinanceCard {
    protected ImageView mImage;
    protected TextView mTitleView;
    protected TextView moreDetailsTitle;

    public BaseCardItem(Context context) {
        super(context);
    }

    /**
     * Must run before a subclass sets text or images, because it assigns the three view fields. It
     * is meant to run once per stub, since inflate replaces the stub in the view hierarchy and a
     * later lookup of the same id no longer finds it.
     */
    public View inflateStub(View parent, int stubId) {
        ViewStub stub = (ViewStub) parent.findViewById(stubId);
        final View inflated = stub.inflate();

        mTitleView = (TextView) inflated.findViewById(R.id.assistant_item_title);
        mImage = (ImageView) inflated.findViewById(R.id.assistant_item_image);
        moreDetailsTitle = (TextView) inflated.findViewById(R.id.more_details_title);
        return inflated;
    }
}
