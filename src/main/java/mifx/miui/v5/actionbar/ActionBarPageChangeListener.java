package mifx.miui.v5.actionbar;

/**
 * Follows the pages behind an action bar's tabs. Scrolls also say whether the page at position and
 * the next one bring action items of their own.
 */
public interface ActionBarPageChangeListener {
    void onPageScrolled(int position, float positionOffset, boolean hasActionMenu, boolean nextHasActionMenu);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
