/*
 * Keeps one PhoneWindow proxy. The constructor registers this factory under its enum key, then
 * stores the cast result of create; get returns it unchanged.
 */
package com.miui.internal.variable;

public class Android_Internal_PhoneWindow_class$Factory extends AbsClassFactory{
	private Android_Internal_PhoneWindow_class object;

	/**
	 * Runs once, via Holder; a failed cast aborts that initialization.
	 */
	Android_Internal_PhoneWindow_class$Factory() {
		addFactory(AbsClassFactory$VariableClass.Android_Internal_PhoneWindow_class, this);
		this.object = (Android_Internal_PhoneWindow_class) create("Android_Internal_PhoneWindow_class");
	}

	public static Android_Internal_PhoneWindow_class$Factory getInstance() {
		return Android_Internal_PhoneWindow_class$Factory$Holder.INSTANCE;
	}

	@Override
	public Android_Internal_PhoneWindow_class get() {
		return object;
	}
}
