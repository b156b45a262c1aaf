/*
 * Keeps one ActionBarView proxy. The constructor registers this factory under its enum key, then
 * stores the cast result of create, which get returns.
 */
package com.miui.internal.variable;

public class Android_Internal_Widget_ActionBarView_class$Factory extends AbsClassFactory {
	private Android_Internal_Widget_ActionBarView_class object;

	/**
	 * Runs once through Holder; a failing create or cast aborts that initialization.
	 */
	Android_Internal_Widget_ActionBarView_class$Factory() {
		addFactory(AbsClassFactory$VariableClass.Android_Internal_Widget_ActionBarView_class, this);
		this.object = (Android_Internal_Widget_ActionBarView_class) create("Android_Internal_Widget_ActionBarView_class");
	}

	public static Android_Internal_Widget_ActionBarView_class$Factory getInstance() {
		return Android_Internal_Widget_ActionBarView_class$Factory$Holder.INSTANCE;
	}

	@Override
	public Android_Internal_Widget_ActionBarView_class get() {
		return object;
	}
}
