/*
 * A compound view that pairs a ViewPager with a row of tab views. Each addTab adds an equal-width
 * tab view and a fragment page in PickerPagerAdapter, so the tab indexes match the page indexes.
 * Page changes mark the matching tab view as selected, record the index in mCurrentTab, and are
 * passed on to every registered PageSelectedListener. setupAdapter must be called before addTab,
 * because addTab uses the adapter.
 */
package com.xiaomi.photo.picker;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.mmslite.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import mifx.miui.v5.view.OnPageChangeListener;
import mifx.miui.v5.view.ViewPager;

public class PhotoPickerViewPager extends LinearLayout implements OnPageChangeListener {

    private ViewPager mViewPager;
    private LinearLayout mTabWidget;
    private View mLeftButton;
    private View mRightButton;
    private PickerPagerAdapter mPagerAdapter;
    private int mTabCount = 0;
    /**
     * This stays -1 until a page is selected or setCurrentTab runs. addTab highlights the first
     * tab view without changing it, so getCurrentTab reports -1 until then.
     */
    private int mCurrentTab = -1;
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    private Set<PageSelectedListener> mPageListeners = Collections.synchronizedSet(new HashSet<PageSelectedListener>());

    boolean mIsScrolling = false;

    public PhotoPickerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setLeftButtonListener(OnClickListener listener) {
        if (mLeftButton != null) {
            mLeftButton.setOnClickListener(listener);
        }
    }

    private void init() {
        View rootView = inflate(getContext(), R.layout.photo_tab_host, this);
        mViewPager = (ViewPager)rootView.findViewById(R.id.xm_tab_content);
        // Keeps up to 3 pages on each side of the current one alive, so both tabs keep their
        // fragments while switching.
        mViewPager.setOffscreenPageLimit(3);
        mLeftButton = rootView.findViewById(android.R.id.button1);
        mRightButton = rootView.findViewById(android.R.id.button2);
        mTabWidget = (LinearLayout)rootView.findViewById(R.id.xm_tab_widget);
        mViewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // 0 is the idle state.
        if (state == 0) {
            mIsScrolling = false;
        }
    }

    @Override
    public void onPageScrolled(int position,
            float positionOffset, int positionOffsetPixels) {

    }

    public void setupAdapter(FragmentManager fm, Context context) {
        // Later calls keep the first adapter and ignore the new manager and context.
        if (mPagerAdapter == null) {
            mPagerAdapter = new PickerPagerAdapter(this, fm, context);
            mViewPager.setAdapter(mPagerAdapter);
        }
    }

    public void addTab(Class<? extends Fragment> fragClass, String tag,
            Bundle extras, String title) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.photo_picker_tab, null);
        TextView textView = (TextView)v.findViewById(R.id.btn_text);
        textView.getPaint().setFakeBoldText(true);
        textView.setText(title);

        // A width of 0 with weight 1 makes every tab take an equal share of the row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        v.setLayoutParams(params);
        mTabWidget.addView(v);
        // The index is taken before the count goes up, so the first tab gets 0 and the second gets
        // 1. These match the adapter's page order.
        int index = mTabCount;
        v.setOnClickListener(new PagerTabClickListener(this, index));
        ++mTabCount;
        // Each call marks tab 0 as selected again, so the first tab looks active after setup.
        mTabWidget.getChildAt(0).setSelected(true);
        mPagerAdapter.addTab(tag, fragClass, extras);
        mPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPageSelected(int position) {
        updateTabSelection(position);
        // Listeners are notified after the tab row and mCurrentTab are updated, so they see the
        // new index.
        for (PageSelectedListener listener : mPageListeners) {
            listener.onPageSelected(position);
        }
    }

    private void updateTabSelection(int tabIndex) {
        // Selecting the tab that is already current does nothing.
        if (mCurrentTab != tabIndex) {
            for (int i = 0; i < mTabCount; i++) {
                if (i == tabIndex) {
                    mTabWidget.getChildAt(i).setSelected(true);
                } else {
                    mTabWidget.getChildAt(i).setSelected(false);
                }
            }
            mCurrentTab = tabIndex;
        }
    }

    public void setCurrentTab(int index) {
        if (mCurrentTab != index) {
            // If the pager reports the change through onPageSelected first, the direct call below
            // finds mCurrentTab already equal and does nothing.
            mViewPager.setCurrentItem(index);
            updateTabSelection(index);
        }
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    public void selectPage(int page) {
        // This goes through the adapter. mCurrentTab only changes once the pager reports the new
        // page.
        mPagerAdapter.selectPage(page);
    }
}
