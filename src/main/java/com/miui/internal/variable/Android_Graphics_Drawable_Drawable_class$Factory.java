/*
 * Keeps one Drawable proxy. The constructor registers this factory under its enum key, then stores
 * the cast result of create; get returns that stored object.
 */
package com.miui.internal.variable;

public class Android_Graphics_Drawable_Drawable_class$Factory extends AbsClassFactory{
	private Android_Graphics_Drawable_Drawable_class object;

	/**
	 * Invoked only through Holder, so this runs once per class loader.
	 */
	Android_Graphics_Drawable_Drawable_class$Factory() {
		addFactory(AbsClassFactory$VariableClass.Android_Graphics_Drawable_Drawable_class, this);
		this.object = (Android_Graphics_Drawable_Drawable_class) create("Android_Graphics_Drawable_Drawable_class");
	}

	public static Android_Graphics_Drawable_Drawable_class$Factory getInstance() {
		return Android_Graphics_Drawable_Drawable_class$Factory$Holder.INSTANCE;
	}

	@Override
	public Android_Graphics_Drawable_Drawable_class get() {
		return object;
	}
}
