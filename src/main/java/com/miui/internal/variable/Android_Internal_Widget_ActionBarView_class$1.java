/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.miui.internal.variable;

class Android_Internal_Widget_ActionBarView_class$1{
}
