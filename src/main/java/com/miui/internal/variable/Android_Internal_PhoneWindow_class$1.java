/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.miui.internal.variable;

class Android_Internal_PhoneWindow_class$1{
}
