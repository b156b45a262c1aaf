/*
 * Adapts view-pager page callbacks for a TabPager. Scroll events gain per-page flags from the
 * adapter before reaching the pager's action-bar listeners, and page selection is deferred to a
 * posted PageSelectTask.
 */
package mifx.com.miui.internal.v5.actionbar;

class PageChangeDispatcher implements mifx.miui.v5.view.OnPageChangeListener {
    final TabPager pager;

    PageChangeDispatcher(TabPager pager) {
        this.pager = pager;
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Flags for the page at position and the one after it. next stays false on the last page,
        // so the adapter is never asked for an index at or past getCount().
        boolean current = pager.adapter.getPageFlag(position);
        boolean next = false;
        if (position + 1 < pager.adapter.getCount())
            next = pager.adapter.getPageFlag(position + 1);
        if (pager.mListeners != null)
            for (mifx.miui.v5.actionbar.ActionBarPageChangeListener listener : pager.mListeners)
                listener.onPageScrolled(position, positionOffset, current, next);
    }

    public void onPageSelected(final int position) {
        // A selection task still waiting in the queue is dropped, so rapid selections collapse to
        // the latest one, which runs on a later message-loop turn.
        if (pager.pageSelectTask != null) pager.viewPager.removeCallbacks(pager.pageSelectTask);
        pager.pageSelectTask = new PageSelectTask(this, position);
        pager.viewPager.post(pager.pageSelectTask);
    }

    public void onPageScrollStateChanged(int state) {
        if (pager.mListeners != null)
            for (mifx.miui.v5.actionbar.ActionBarPageChangeListener listener : pager.mListeners) listener.onPageScrollStateChanged(state);
    }
}
