package com.miui.internal.variable;

import com.miui.internal.util.ClassProxy;

/**
 * Typed Object because the target class is looked up by name rather than given as a class literal.
 */
public abstract class Android_Internal_PhoneWindow_class extends ClassProxy<Object> implements IManagedClassProxy{
	protected static final String TAG = "PhoneWindow";
	
	public Android_Internal_PhoneWindow_class() {
		super(AbsClassFactory.classOf("com.android.internal.policy.PhoneWindow"));
	}
}
