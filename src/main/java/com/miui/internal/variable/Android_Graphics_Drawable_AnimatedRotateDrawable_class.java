/*
 * Abstract operations on an AnimatedRotateDrawable, each taking the drawable as its first
 * argument. Inherits getId and setId from the Drawable proxy; NAME holds the platform class name.
 */
package com.miui.internal.variable;

import android.graphics.drawable.Drawable;

public abstract class Android_Graphics_Drawable_AnimatedRotateDrawable_class extends Android_Graphics_Drawable_Drawable_class{
	public static final String NAME = "android.graphics.drawable.AnimatedRotateDrawable";
	
    public abstract void start(Drawable obj);

	public abstract void stop(Drawable obj);

	public abstract void setFramesCount(Drawable obj, int value);

	public abstract void setFramesDuration(Drawable obj, int value);
}
