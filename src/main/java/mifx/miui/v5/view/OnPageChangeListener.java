package mifx.miui.v5.view;

/**
 * Follows the pages of a ViewPager as they scroll and settle.
 */
public interface OnPageChangeListener {
    /** position is the page at the left edge, offset how far (0 to 1) the next one shows. */
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    /** ViewPager.SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING or SCROLL_STATE_SETTLING. */
    void onPageScrollStateChanged(int state);
}
