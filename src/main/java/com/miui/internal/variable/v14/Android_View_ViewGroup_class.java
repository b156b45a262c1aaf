/*
 * Hooks ViewGroup child bookkeeping, child visibility changes, attribute init and pressed-state
 * dispatch so that ViewStateHelper can recompute child-related states. After each original add
 * into or removal from the children array, and after a child's visibility changes,
 * applyChildrenStates runs again on the group. Add and remove skip AbsListView subclasses.
 * Attribute init lets ViewStateHelper read the sequence state from the group's XML attributes, and
 * pressed dispatch is done by a loop over the children array.
 */
package com.miui.internal.variable.v14;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import ixtavex.compat.view.ViewGroupChildrenAccessor;

import com.miui.internal.util.ViewStateHelper;

public class Android_View_ViewGroup_class extends
        com.miui.internal.variable.Android_View_ViewGroup_class {

    @Override
    public void buildProxy() {
        // The strings are JVM method descriptors; the two removeFromArray overloads differ as (I)V
        // for a single index and (II)V for a start index and a count.
        attachMethod("addInArray", "(Landroid/view/View;I)V");
        attachMethod("removeFromArray", "(I)V");
        attachMethod("removeFromArray", "(II)V");
        attachMethod("onChildVisibilityChanged", "(Landroid/view/View;I)V");
        attachMethod("initFromAttributes", "(Landroid/content/Context;Landroid/util/AttributeSet;)V");
        attachMethod("dispatchSetPressed", "(Z)V");
    }

    @Override
    protected void handle() {
        handleAddInArray(0, null, null, 0);
        handleRemoveFromArray(0, null, 0);
        handleRemoveFromArray(0, null, 0, 0);
        handleOnChildVisibilityChanged(0, null, null, 0);
        handleInitFromAttributes(0, null, null, null);
        handleDispatchSetPressed(0, null, false);
    }

    protected void handleAddInArray(long handle, ViewGroup thiz, View view,
            int index) {
        originalAddInArray(handle, thiz, view, index);
        // AbsListView groups are left out of the recompute on add and remove, while the visibility
        // hook below recomputes for every group.
        if (!(thiz instanceof AbsListView)) {
            ViewStateHelper.applyChildrenStates(thiz);
        }
    }

    protected void handleRemoveFromArray(long handle, ViewGroup thiz, int index) {
        originalRemoveFromArray(handle, thiz, index);
        if (!(thiz instanceof AbsListView)) {
            ViewStateHelper.applyChildrenStates(thiz);
        }
    }

    protected void handleRemoveFromArray(long handle, ViewGroup thiz, int start, int count) {
        originalRemoveFromArray(handle, thiz, start, count);
        if (!(thiz instanceof AbsListView)) {
            ViewStateHelper.applyChildrenStates(thiz);
        }
    }

    protected void handleOnChildVisibilityChanged(long handle, ViewGroup thiz,
            View child, int visibility) {
        originalOnChildVisibilityChanged(handle, thiz, child, visibility);
        ViewStateHelper.applyChildrenStates(thiz);
    }

    protected void handleInitFromAttributes(long handle, ViewGroup thiz,
            Context context, AttributeSet attrs) {
        originalInitFromAttributes(handle, thiz, context, attrs);
        // The sequence state is read after the original init, from the same attrs the group was
        // inflated with.
        ViewStateHelper.readChildrenSequenceState(thiz, attrs);
    }

    protected void handleDispatchSetPressed(long handle, ViewGroup thiz, boolean pressed) {
        View[] children = ViewGroupChildrenAccessor.getChildren(thiz);
        // Only the first getChildCount entries of the array are visited.
        int count = thiz.getChildCount();
        final int childrenCount = count;
        for (int i = 0; i < childrenCount; i++) {
            View child = children[i];
            // Children that are clickable on their own should not
            // show a pressed state when their parent view does.
            // Clearing a pressed state always propagates.
            if (!pressed || !(child.isClickable() || child.isLongClickable())) {
                child.setPressed(pressed);
            }
        }
    }

    protected native void originalAddInArray(long handle, ViewGroup thiz,
            View view, int index);

    protected native void originalRemoveFromArray(long handle, ViewGroup thiz,
            int index);

    protected native void originalRemoveFromArray(long handle, ViewGroup thiz,
            int start, int count);

    protected native void originalOnChildVisibilityChanged(long handle,
            ViewGroup thiz, View child, int visibility);

    protected native void originalInitFromAttributes(long handle,
            ViewGroup thiz, Context context, AttributeSet attrs);

    protected native void originalDispatchSetPressed(long handle,
            ViewGroup thiz, boolean pressed);
}
