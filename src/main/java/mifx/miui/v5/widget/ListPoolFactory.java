package mifx.miui.v5.widget;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import mifx.miui.util.ObjectFactory;

/**
 * Makes the pooled view lists; a list comes back empty.
 */
class ListPoolFactory extends ObjectFactory<List<View>> {
    @Override
    public List<View> create() {
        return new ArrayList<View>();
    }

    @Override
    public void reset(List<View> list) {
        list.clear();
    }
}
