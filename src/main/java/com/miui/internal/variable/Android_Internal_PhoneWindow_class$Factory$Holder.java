/*
 * Holds the one PhoneWindow proxy factory, created on first holder initialization.
 */
package com.miui.internal.variable;

class Android_Internal_PhoneWindow_class$Factory$Holder {
    static final Android_Internal_PhoneWindow_class$Factory INSTANCE = new Android_Internal_PhoneWindow_class$Factory();

    private Android_Internal_PhoneWindow_class$Factory$Holder() {

    }
}
