package mifx.com.miui.internal.v5.actionbar;

import android.app.ActionBar;

import com.android.internal.app.WindowDecorActionBar;

/**
 * An action bar tab of a TabPager. Its own listener is DualTabListener, which calls the listener
 * the app sets (primary) and then the pager's (secondary).
 */
class CompositeTab extends WindowDecorActionBar.TabImpl {
    ActionBar.TabListener primaryListener;
    final ActionBar.TabListener secondaryListener;

    CompositeTab(WindowDecorActionBar bar, ActionBar.TabListener pagerListener) {
        bar.super();
        secondaryListener = pagerListener;
        super.setTabListener(new DualTabListener());
    }

    @Override
    public ActionBar.Tab setTabListener(ActionBar.TabListener listener) {
        primaryListener = listener;
        return this;
    }
}
