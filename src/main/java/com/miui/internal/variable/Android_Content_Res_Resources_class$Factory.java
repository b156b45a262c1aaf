/*
 * Keeps one Resources proxy object. The constructor registers this factory under its enum key and
 * then stores the cast result of create, which get returns unchanged.
 */
package com.miui.internal.variable;

public class Android_Content_Res_Resources_class$Factory extends AbsClassFactory{
	private Android_Content_Res_Resources_class object;

	/**
	 * Runs once, from Holder; if create or the cast throws, Holder's initialization fails.
	 */
	Android_Content_Res_Resources_class$Factory() {
		addFactory(AbsClassFactory$VariableClass.Android_Content_Res_Resources_class, this);
		this.object = (Android_Content_Res_Resources_class) create("Android_Content_Res_Resources_class");
	}

	public static Android_Content_Res_Resources_class$Factory getInstance() {
		return Android_Content_Res_Resources_class$Factory$Holder.INSTANCE;
	}

	@Override
	public Android_Content_Res_Resources_class get() {
		return object;
	}
}
