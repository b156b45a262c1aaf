package com.xiaomi.mms.utils.finance;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll position change to one optional listener before the normal
 * ScrollView handling; FinanceDetailsActivity installs its listener through setScrollListener.
 */
public class FinanceScrollView extends ScrollView {

    private ScrollListener scrollListener;

    public FinanceScrollView(Context context) {
        super(context);
    }

    public FinanceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FinanceScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Holds one listener; a new call replaces the previous one, and null stops the callbacks.
     */
    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {

        // The listener runs before the superclass handles the change, and gets the new and old
        // offsets unchanged.
        if (scrollListener != null) {
            scrollListener.onScrollChanged(x, y, oldX, oldY);
        }

        super.onScrollChanged(x, y, oldX, oldY);
    }

}
