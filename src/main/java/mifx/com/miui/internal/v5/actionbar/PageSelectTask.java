package mifx.com.miui.internal.v5.actionbar;

import mifx.miui.v5.actionbar.ActionBarPageChangeListener;

/**
 * Selects the tab of the page the pager settled on, then tells the pager's listeners.
 */
class PageSelectTask implements Runnable {
    private final PageChangeDispatcher dispatcher;
    private final int position;

    PageSelectTask(PageChangeDispatcher dispatcher, int position) {
        this.dispatcher = dispatcher;
        this.position = position;
    }

    @Override
    public void run() {
        TabPager pager = dispatcher.pager;
        pager.pageSelectTask = null;
        pager.actionBar.selectTab(pager.adapter.getTabAt(position));
        for (ActionBarPageChangeListener listener : pager.mListeners) {
            listener.onPageSelected(position);
        }
    }
}
