/*
 * Base for a card bound to one message: show builds the subclass's views once through initViews,
 * then binds the item, makes the root visible and calls showImpl to fill it.
 */
package com.xiaomi.mms.utils.finance.card;

import android.content.Context;
import android.view.View;

import com.android.mms.ui.MessageItem;

public abstract class FinanceCard {
    protected MessageItem mItem;
    protected Context mContext;
    private View mRoot;

    public FinanceCard(Context context) {
        mContext = context;
    }

    public void show(View rootView, MessageItem item) {
        if (mRoot == null) {
            mRoot = initViews(rootView);
        }
        mItem = item;
        mRoot.setVisibility(View.VISIBLE);
        showImpl();
    }

    public void hide() {
        // Needs a prior show, since mRoot is set only there.
        mRoot.setVisibility(View.GONE);
    }

    public abstract View initViews(View rootView);
    public abstract void showImpl();
    public abstract void onItemClick();

    protected View getRoot() {
        return mRoot;
    }

}
