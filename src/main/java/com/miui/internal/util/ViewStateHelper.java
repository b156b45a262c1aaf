/*
 * Gives each visible child of a container a position state along each axis: single, first, middle
 * or last. The state depends on whether the child's neighbours along that axis share its
 * background. applyChildrenStates drives the work: for each visible child it calls
 * computeChildState for both axes, which asks a ViewGroupFilter parent or else
 * hasAdjacentSameState, and then stores the result through applyState. The states and the parent's
 * enabling flag are kept on the views through the View and ViewGroup wrappers, and the two read
 * methods set them from layout attributes. updatePaddingFromBackground copies a stateful container
 * background's current padding onto its view.
 */
package com.miui.internal.util;

import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.miui.internal.variable.Android_Graphics_Drawable_Drawable_class;
import com.miui.internal.variable.Android_Graphics_Drawable_Drawable_class$Factory;
import com.miui.internal.variable.Android_View_ViewGroup_class;
import com.miui.internal.variable.Android_View_ViewGroup_class$Factory;
import com.miui.internal.variable.Android_View_View_class;
import com.miui.internal.variable.Android_View_View_class$Factory;
import com.miui.mmslite.R;
import com.miui.mmslite.StyleableAttrs;
import mifx.miui.view.ViewGroupFilter;

public abstract class ViewStateHelper {
    /**
     * The wrappers are fetched once, when the class loads, and shared by all the static methods.
     */
    private static final Android_View_View_class viewClass = Android_View_View_class$Factory.getInstance().get();

    private static final Android_View_ViewGroup_class viewGroupClass = Android_View_ViewGroup_class$Factory.getInstance()
            .get();

    private static final Android_Graphics_Drawable_Drawable_class DrawableClass = Android_Graphics_Drawable_Drawable_class$Factory
            .getInstance().get();

    private ViewStateHelper() {
    }

    /**
     * A one-element attribute array, so the result of obtainStyledAttributes is read at index 0.
     */
    static int[] childrenSequenceStateAttr = new int[] { R.attr.children_sequence_state };
    
    /**
     * Per-thread rect reused when reading a background's padding.
     */
    private static ThreadLocal<Rect> rectCache = new ThreadLocal<Rect>();

    /**
     * Does nothing unless the parent's children-sequence flag is true, which
     * readChildrenSequenceState sets to true when the attribute is absent. Children that are not
     * VISIBLE are skipped and keep whatever states they had.
     */
    public static void applyChildrenStates(ViewGroup parent) {
        if (viewGroupClass.getTagChildrenSequenceState(parent)) {
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    applyState(child,
                            computeChildState(parent, i, true),
                            computeChildState(parent, i, false));
                }
            }
        }
    }

    /**
     * intercept means the previous neighbour along the axis matches this child, and hasNext means
     * the next one does. For example, previous matches and next does not gives last; both match
     * gives middle; only next gives first; neither gives single. The _h variants are used for the
     * horizontal axis.
     */
    private static int computeChildState(ViewGroup parent, int index, boolean horizontal) {
        boolean intercept;
        boolean hasNext;
        if (parent instanceof ViewGroupFilter) {
            ViewGroupFilter filter = (ViewGroupFilter) parent;
            // The filter decides both directions itself, with its last argument false for the
            // previous neighbour and true for the next.
            intercept = filter.shouldIntercept(parent, index, horizontal, false);
            hasNext = filter.shouldIntercept(parent, index, horizontal, true);
        } else {
            intercept = hasAdjacentSameState(parent, index, horizontal, false);
            hasNext = hasAdjacentSameState(parent, index, horizontal, true);
        }

        if (intercept) {
            return hasNext ? (horizontal ? R.attr.state_middle_h : R.attr.state_middle) :
                    (horizontal ? R.attr.state_last_h : R.attr.state_last);
        } else {
            return hasNext ? (horizontal ? R.attr.state_first_h : R.attr.state_first) :
                    (horizontal ? R.attr.state_single_h : R.attr.state_single);
        }
    }

    /**
     * Steps from index toward end, skipping only GONE children, and takes the first child that is
     * not GONE as the neighbour. An INVISIBLE neighbour ends the group and gives false. Example:
     * children A, B (gone), C, with index 0 and next true: i=1 is gone, i=2 yields C, so the
     * result is hasSameBackground(C, A).
     */
    private static boolean hasVisibleNeighbor(ViewGroup parent,
            int index, boolean next) {
        int step = next ? 1 : -1;
        int end = next ? parent.getChildCount() : -1;

        View child = parent.getChildAt(index);
        View neighbor = null;

        // Skip gone children to find the nearest neighbor in the given direction
        for (int i = index + step; i != end; i += step) {
            neighbor = parent.getChildAt(i);
            if (neighbor.getVisibility() != View.GONE) {
                break;
            }
            // Cleared on each gone child, so if only gone children remain up to the edge, neighbor
            // stays null and the result is false.
            neighbor = null;
        }

        return neighbor != null && neighbor.getVisibility() != View.INVISIBLE
                && hasSameBackground(neighbor, child);
    }

    /**
     * For lists and grids, neighbours are found by child index arithmetic rather than by
     * visibility. A plain list counts as one column. LinearLayout compares only along its own
     * orientation, and other containers only horizontally; every other combination falls through
     * to false.
     */
    private static boolean hasAdjacentSameState(ViewGroup parent,
            int index, boolean horizontal, boolean next) {
        if (parent instanceof AbsListView) {
            AbsListView list = (AbsListView) parent;

            int numColumns;
            if (list instanceof android.widget.GridView) {
                numColumns = ((GridView) list).getNumColumns();
            } else {
                numColumns = 1;
            }

            int childCount = list.getChildCount();

            if (horizontal) {
                // A single-column list has no horizontal neighbours.
                if (numColumns == 1) {
                    return false;
                }

                // Example: in a 3-column grid, child 4 is in column 1. Next compares it with child
                // 5 if that child exists, and previous compares it with child 3. Child 3 is in
                // column 0, so it has no previous neighbour.
                int column = index % numColumns;
                if (next) {
                    if (column + 1 < numColumns && index + 1 < childCount)
                        return hasSameBackground(list.getChildAt(index), list.getChildAt(index + 1));
                    return false;
                } else {
                    if (column - 1 >= 0) {
                        return hasSameBackground(list.getChildAt(index), list.getChildAt(index - 1));
                    }
                    return false;
                }
            } else {
                // first turns a child index into an adapter position, so rows that are not laid
                // out can still be checked against the adapter.
                int first = list.getFirstVisiblePosition();
                Adapter adapter = list.getAdapter();
                int count = list.getCount();

                // Example: one column, first=10, childCount=3, index=2. Then 2+1 < 3 fails, but 13
                // < count, so the view types of positions 12 and 13 are compared instead of
                // backgrounds.
                if (next) {
                    if (index + numColumns < childCount) {
                        return hasSameBackground(list.getChildAt(index), list.getChildAt(index + numColumns));
                    } else if (index + numColumns + first < count) {
                        // Row not laid out yet: compare the adapter's view types instead
                        int c1 = adapter.getItemViewType(index + first);
                        int c2 = adapter.getItemViewType(index + numColumns + first);
                        return c1 == c2;
                    } else {
                        return false;
                    }
                } else {
                    // When the row above has scrolled off, a non-negative adapter position still
                    // exists, and the view types at that position and at this child's position are
                    // compared.
                    if (index - numColumns >= 0) {
                        return hasSameBackground(list.getChildAt(index), list.getChildAt(index - numColumns));
                    } else if (index - numColumns + first >= 0) {
                        int c1 = adapter.getItemViewType(index + first);
                        int c2 = adapter.getItemViewType(index - numColumns + first);
                        return c1 == c2;
                    } else {
                        return false;
                    }
                }
            }
        } else if (parent instanceof LinearLayout) {
            // Only the axis that matches the layout's orientation can have neighbours; the cross
            // axis falls through to false.
            int orientation = ((LinearLayout) parent).getOrientation();
            if ((horizontal && orientation == LinearLayout.HORIZONTAL) ||
                    (!horizontal && orientation == LinearLayout.VERTICAL)) {
                return hasVisibleNeighbor(parent, index, next);
            }
        } else if (horizontal) {
            // Containers that are neither lists nor LinearLayouts are treated as horizontal rows,
            // so their vertical checks return false.
            return hasVisibleNeighbor(parent, index, next);
        }

        return false;
    }

    private static boolean hasSameBackground(View v1, View v2) {
        if (v1 == null || v2 == null) {
            return false;
        }

        Drawable d1 = v1.getBackground();
        Drawable d2 = v2.getBackground();
        // The same instance counts as a match, and this includes both views having no background.
        if (d1 == d2) {
            return true;
        }

        if (d1 == null || d2 == null) {
            return false;
        }

        // Distinct drawables match only through an equal non-zero id read from the drawable
        // wrapper. An id of 0 never matches, even another 0.
        int ds1 = DrawableClass.getId(d1);
        int ds2 = DrawableClass.getId(d2);

        return ds1 != 0 && ds1 == ds2;
    }

    private static void applyState(View v, int hState, int vState) {
        int hOld = viewClass.getHorizontalState(v);
        int vOld = viewClass.getVerticalState(v);
        // Skipping unchanged states avoids a drawable refresh and any relayout.
        if (hOld == hState && vOld == vState) {
            return;
        }

        viewClass.setHorizontalState(v, hState);
        viewClass.setVerticalState(v, vState);

        // Padding is recorded before the refresh so that a refresh that changes any side can be
        // detected; relayout is requested only in that case.
        int l = v.getPaddingLeft();
        int t = v.getPaddingTop();
        int r = v.getPaddingRight();
        int b = v.getPaddingBottom();

        v.refreshDrawableState();
        if (l != v.getPaddingLeft()
                || t != v.getPaddingTop()
                || r != v.getPaddingRight()
                || b != v.getPaddingBottom()) {
            viewClass.relayout(v);
        }
    }

    /**
     * Acts only when the background is stateful and its ConstantState is a DrawableContainerState
     * without constant padding. It reads the current padding into a Rect reused per thread and
     * calls setPadding only if at least one side differs from the view's current padding.
     */
    public static void updatePaddingFromBackground(View view) {
        Drawable bg = view.getBackground();

        if (bg != null && bg.isStateful()) {
            Rect padding;
            // Created lazily, once per thread, and then reused, so repeated calls allocate
            // nothing.
            if ((padding = rectCache.get()) == null) {
                rectCache.set(padding = new Rect());
            }

            Drawable.ConstantState state = bg.getConstantState();

            // Only a container without constant padding takes the current background's padding
            if (bg.isStateful() && state != null
                    && state instanceof DrawableContainer.DrawableContainerState
                    && ((DrawableContainer.DrawableContainerState) state).getConstantPadding() == null &&
                    bg.getPadding(padding) &&
                    (padding.left != view.getPaddingLeft() || padding.top != view.getPaddingTop() ||
                            padding.right != view.getPaddingRight()
                            || padding.bottom != view.getPaddingBottom())) {
                // Under RTL the sides are swapped. For example, drawable padding left 4 and right
                // 8 gives the view left 8 and right 4.
                switch (DrawableClass.getLayoutDirection(bg)) {
                    case View.LAYOUT_DIRECTION_RTL:
                        view.setPadding(padding.right, padding.top, padding.left, padding.bottom);
                        break;
                    default:
                        view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
                        break;
                }
            }
        }
    }

    public static void readChildrenSequenceState(ViewGroup group, AttributeSet attrs) {
        // A missing attribute reads as true, so sequence states are on by default; the value is
        // stored on the group for applyChildrenStates to check.
        TypedArray a = group.getContext().obtainStyledAttributes(attrs, childrenSequenceStateAttr);
        boolean state = a.getBoolean(0, true);
        a.recycle();

        viewGroupClass.setTagChildrenSequenceState(group, state);
    }

    /**
     * Indexes 0–3 set the horizontal state and 4–7 the vertical state; any index past 7 is
     * ignored. Both axes default to single. A later true index overrides an earlier one on the
     * same axis, so setting indexes 0 and 2 gives last_h.
     */
    public static void readDrawableStates(View view, AttributeSet attrs) {
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, StyleableAttrs.DrawableStates);
        int states = StyleableAttrs.DrawableStates.length;

        int vState = R.attr.state_single;
        int hState = R.attr.state_single_h;

        for (int i = 0; i < states; ++i) {
            if (a.getBoolean(i, false)) {
                switch (i) {
                    case 0:
                        hState = R.attr.state_first_h;
                        break;
                    case 1:
                        hState = R.attr.state_middle_h;
                        break;
                    case 2:
                        hState = R.attr.state_last_h;
                        break;
                    case 3:
                        hState = R.attr.state_single_h;
                        break;
                    case 4:
                        vState = R.attr.state_first;
                        break;
                    case 5:
                        vState = R.attr.state_middle;
                        break;
                    case 6:
                        vState = R.attr.state_last;
                        break;
                    case 7:
                        vState = R.attr.state_single;
                        break;
                }
            }
        }
        a.recycle();

        // The states are stored without refreshing drawables or padding, unlike in applyState.
        viewClass.setHorizontalState(view, hState);
        viewClass.setVerticalState(view, vState);
    }
}
