package mifx.miui.v5.widget;

import android.view.ViewGroup;

/**
 * Moves the children of a ViewGroup sideways as the page holding it scrolls, each by an amount
 * that grows with its distance from the top.
 */
public abstract class Translator {
    /** Starts from children in place; the position, which may be null, is not used. */
    public abstract void init(ViewGroup root, int[] position);

    /** Moves the children to where a scroll at position (1 in place, 0 farthest) puts them. */
    public abstract void translate(float position, boolean isFlingingUp);

    /** Puts every child back in place. */
    public abstract void reset();

    /** Follows the progress of a scroll while the page is dragged. */
    public abstract void updateProgress(float progress, boolean isFlingingUp);
}
