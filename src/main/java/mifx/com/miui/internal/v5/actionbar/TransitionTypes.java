package mifx.com.miui.internal.v5.actionbar;

/**
 * How a ViewPager moves to a page it is told to show.
 */
public enum TransitionTypes {
    /** A smooth scroll. */
    DEFAULT
}
