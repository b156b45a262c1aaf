package mifx.miui.v5.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Accepts only the views that hold views of their own, so that a translation passes over plain
 * views and moves the contents of the containers.
 */
class AlternateViewPredicate implements Predicate<View> {
    @Override
    public boolean apply(View view) {
        return view instanceof ViewGroup;
    }
}
