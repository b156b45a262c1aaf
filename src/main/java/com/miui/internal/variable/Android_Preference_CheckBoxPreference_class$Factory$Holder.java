/*
 * Builds the single CheckBoxPreference proxy factory when this holder is first initialized.
 */
package com.miui.internal.variable;

class Android_Preference_CheckBoxPreference_class$Factory$Holder {
    static final Android_Preference_CheckBoxPreference_class$Factory INSTANCE = new Android_Preference_CheckBoxPreference_class$Factory();

    private Android_Preference_CheckBoxPreference_class$Factory$Holder() {

    }
}
