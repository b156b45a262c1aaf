/*
 * View predicate whose apply returns true for every input, null included.
 */
package mifx.miui.v5.widget;

import android.view.View;

public class AcceptAllPredicate implements Predicate<View> {
    protected AcceptAllPredicate() {
    }

    @Override
    public boolean apply(View t) {
        return true;
    }
}
