/*
 * Turns an action-bar tab selection into a page change. The selected tab is found among the
 * adapter's tabs, and the TabPager's view pager is moved to that index.
 */
package mifx.com.miui.internal.v5.actionbar;

import android.app.ActionBar;
import android.app.FragmentTransaction;

class TabClickListener implements ActionBar.TabListener {
    final TabPager pager;

    TabClickListener(TabPager pager) {
        this.pager = pager;
    }

    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        int index = 0;
        int number = pager.adapter.getCount();
        // Linear search comparing tab references. A tab the adapter does not hold leaves the pager
        // on its current page.
        while (index < number) {
            if (pager.adapter.getTabAt(index) == tab) {
                pager.viewPager.setCurrentItem(index, TransitionTypes.DEFAULT);
                return;
            }
            index++;
        }
    }

    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
