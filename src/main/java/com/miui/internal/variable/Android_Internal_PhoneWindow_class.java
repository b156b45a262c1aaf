package com.miui.internal.variable;

import ixtavex.android.internal.policy.impl.window.PhoneWindow;

import com.miui.internal.util.ClassProxy;

/**
 * Typed Object because the target class comes from PhoneWindow.CLASS rather than a class literal.
 */
public abstract class Android_Internal_PhoneWindow_class extends ClassProxy<Object> implements IManagedClassProxy{
	protected static final String TAG = "PhoneWindow";
	
	public Android_Internal_PhoneWindow_class() {
		super(PhoneWindow.CLASS);
	}
}
