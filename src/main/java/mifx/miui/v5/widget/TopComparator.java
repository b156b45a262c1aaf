package mifx.miui.v5.widget;

import android.view.View;

import java.util.Comparator;

/**
 * Orders {@link View}s by their top position.
 */
final class TopComparator implements Comparator<View>{
    
    @Override
    public int compare(View v1 , View v2) {
        // Negative when v1 sits higher, and 0 for equal tops.
        return v1.getTop() - v2.getTop();
    }

}
