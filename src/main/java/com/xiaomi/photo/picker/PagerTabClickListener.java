/*
 * Handler bound to one tab index: a click marks the pager as scrolling and then switches the
 * pager's current tab to that index.
 */
package com.xiaomi.photo.picker;

import android.view.View;

class PagerTabClickListener implements View.OnClickListener {
    final PhotoPickerViewPager mPager;
    final int index;

    PagerTabClickListener(PhotoPickerViewPager pager, int index) {
        mPager = pager;
        this.index = index;
    }

    @Override
    public void onClick(View arg0) {
        mPager.mIsScrolling = true;
        mPager.setCurrentTab(index);
    }
}
