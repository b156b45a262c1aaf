package mifx.miui.v5.widget;

import android.graphics.Rect;

import mifx.miui.util.ObjectFactory;

/**
 * Makes the pooled rects; a rect comes back empty.
 */
class RectPoolFactory extends ObjectFactory<Rect> {
    @Override
    public Rect create() {
        return new Rect();
    }

    @Override
    public void reset(Rect rect) {
        rect.setEmpty();
    }
}
