/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.miui.internal.variable;

class Android_Internal_View_Menu_MenuDialogHelper_class$1{
}
