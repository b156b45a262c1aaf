/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.miui.internal.variable;

class Android_Graphics_Drawable_AnimatedRotateDrawable_class$1{
}
