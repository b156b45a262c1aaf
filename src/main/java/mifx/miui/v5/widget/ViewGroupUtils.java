package mifx.miui.v5.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Comparator;
import java.util.List;

/**
 * Helpers over the children of a ViewGroup.
 */
public class ViewGroupUtils {
    public static final Comparator<View> TOP_COMPARATOR = new TopComparator();

    /** The part of the group inside its own bounds that is on screen; empty when none is. */
    public static void getVisibleBounds(ViewGroup group, Rect bounds) {
        if (!group.getLocalVisibleRect(bounds)) {
            bounds.setEmpty();
        }
    }

    /** The group's area inside its padding. */
    public static void getContentRect(ViewGroup group, Rect rect) {
        rect.set(group.getPaddingLeft(), group.getPaddingTop(), group.getWidth() - group.getPaddingRight(),
                group.getHeight() - group.getPaddingBottom());
    }

    /** Adds the visible children that the filter accepts. */
    public static void collectChildren(ViewGroup group, Predicate<View> filter, List<View> out) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && filter.apply(child)) {
                out.add(child);
            }
        }
    }

    public static View inflate(Context context, int layoutId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(context).inflate(layoutId, root, attachToRoot);
    }
}
