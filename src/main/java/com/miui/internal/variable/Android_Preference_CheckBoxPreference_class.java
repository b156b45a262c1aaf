/*
 * Abstract proxy bound to the CheckBoxPreference class, with no operations beyond its ClassProxy
 * base.
 */
package com.miui.internal.variable;

import android.preference.CheckBoxPreference;

import com.miui.internal.util.ClassProxy;

public abstract class Android_Preference_CheckBoxPreference_class extends ClassProxy<CheckBoxPreference> implements IManagedClassProxy{
	public Android_Preference_CheckBoxPreference_class() {
		super(CheckBoxPreference.class);
	}

}
