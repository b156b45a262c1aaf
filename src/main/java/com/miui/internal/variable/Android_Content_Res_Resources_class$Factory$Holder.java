/*
 * Holds the single Resources proxy factory, built once when this holder class is first
 * initialized.
 */
package com.miui.internal.variable;

class Android_Content_Res_Resources_class$Factory$Holder {
    static final Android_Content_Res_Resources_class$Factory INSTANCE = new Android_Content_Res_Resources_class$Factory();

    private Android_Content_Res_Resources_class$Factory$Holder() {

    }
}
