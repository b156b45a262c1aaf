package mifx.com.miui.internal.v5.actionbar;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.android.internal.app.WindowDecorActionBar;

import java.util.ArrayList;

import mifx.miui.v5.actionbar.ActionBarPageChangeListener;
import mifx.miui.v5.view.ViewPager;

/**
 * Joins the tabs of an activity's action bar to a ViewPager of fragments: choosing a tab pages to
 * its fragment, and paging selects the page's tab. While a page slides in, the rows of its list
 * slide in after it.
 */
public class TabPager {
    final WindowDecorActionBar actionBar;
    final ViewPager viewPager;
    final FragmentTabAdapter adapter;
    final ArrayList<ActionBarPageChangeListener> mListeners = new ArrayList<ActionBarPageChangeListener>();
    PageSelectTask pageSelectTask;

    /** The activity's action bar is a WindowDecorActionBar; the pager needs an id. */
    public TabPager(Activity activity, ViewPager pager) {
        actionBar = (WindowDecorActionBar) activity.getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        viewPager = pager;
        adapter = new FragmentTabAdapter(activity, activity.getFragmentManager());
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new PageChangeDispatcher(this));
        mListeners.add(new PageSlideAnimator(pager, adapter));
    }

    /** Adds a tab titled text whose page shows a fragment of the class, made with args. */
    public ActionBar.Tab addTab(CharSequence text, String tag, Class<? extends Fragment> fragmentClass, Bundle args,
            boolean hasActionMenu) {
        CompositeTab tab = new CompositeTab(actionBar, new TabClickListener(this));
        tab.setText(text);
        adapter.addTab(tag, fragmentClass, args, tab, hasActionMenu);
        actionBar.addTab(tab, adapter.getCount() == 1);
        return tab;
    }

    public void addOnPageChangeListener(ActionBarPageChangeListener listener) {
        mListeners.add(listener);
    }
}
