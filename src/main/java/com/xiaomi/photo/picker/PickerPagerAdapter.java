/*
 * FragmentTabAdapter tied to a PhotoPickerViewPager: selectPage forwards the page index to the
 * pager's setCurrentTab, and isTabEnabled reports false for every position.
 */
package com.xiaomi.photo.picker;

import android.app.FragmentManager;
import android.content.Context;

class PickerPagerAdapter extends FragmentTabAdapter {
    final PhotoPickerViewPager mViewPager;

    public PickerPagerAdapter(PhotoPickerViewPager pager, FragmentManager manager, Context context) {
        super(manager, context);
        this.mViewPager = pager;
    }

    void selectPage(int page) {
        mViewPager.setCurrentTab(page);
    }

    @Override
    public boolean isTabEnabled(int position) {
        return false;
    }
}
