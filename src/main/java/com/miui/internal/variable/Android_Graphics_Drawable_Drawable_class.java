/*
 * Stores and reads an integer id for any Drawable through ObjectExtras under a fixed key. Layout
 * direction is left to subclasses.
 */
package com.miui.internal.variable;

import android.graphics.drawable.Drawable;

import miui.reflect.ObjectExtras;

public abstract class Android_Graphics_Drawable_Drawable_class {
	private static final String mId = "miui.graphics.drawable.Drawable.mId";

	public static final int LAYOUT_DIRECTION_LTR = 0;	
	public static final int LAYOUT_DIRECTION_RTL = 1;

	public abstract int getLayoutDirection(Drawable obj);

	/**
	 * A null lookup result gives 0; otherwise the value is cast to Integer and unboxed.
	 */
	public int getId(Drawable obj) {
		Object id_Value = ObjectExtras.getField(obj, mId);
		if (id_Value == null) {			
			return 0;
		} else {			
			return (Integer) id_Value;
		}
	}

	/**
	 * The int is boxed to Integer, which is the type getId casts back to.
	 */
	public void setId(Drawable obj, int value) {
		ObjectExtras.putField(obj, mId, value);
	}
}
