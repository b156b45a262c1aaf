/*
 * Callback that decides whether to intercept, given a view group, its child count and two flags.
 */
package mifx.miui.view;

import android.view.ViewGroup;

public interface ViewGroupFilter {
    boolean shouldIntercept(ViewGroup parent, int childCount, boolean beChild, boolean be2Child);
}
