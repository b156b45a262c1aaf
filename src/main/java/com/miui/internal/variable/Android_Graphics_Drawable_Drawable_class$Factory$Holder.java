/*
 * Lazily builds the one Drawable proxy factory when this holder is first initialized.
 */
package com.miui.internal.variable;

class Android_Graphics_Drawable_Drawable_class$Factory$Holder {
    static final Android_Graphics_Drawable_Drawable_class$Factory INSTANCE = new Android_Graphics_Drawable_Drawable_class$Factory();

    private Android_Graphics_Drawable_Drawable_class$Factory$Holder() {

    }
}
