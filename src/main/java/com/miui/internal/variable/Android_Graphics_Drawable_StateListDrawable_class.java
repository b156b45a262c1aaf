/*
 * Abstract accessors over a StateListDrawable's entries, each addressed by the index i. The
 * Drawable proxy base supplies the id helpers.
 */
package com.miui.internal.variable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public abstract class Android_Graphics_Drawable_StateListDrawable_class extends Android_Graphics_Drawable_Drawable_class{
	public abstract Drawable getStateDrawable(StateListDrawable o, int i);

	public abstract int getStateCount(StateListDrawable o);

	public abstract int[] getStateSet(StateListDrawable o, int i);
}
