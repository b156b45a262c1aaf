/*
 * Abstract proxy bound to the ActionBarView class, with no operations beyond its ClassProxy base.
 */
package com.miui.internal.variable;

import com.android.internal.widget.ActionBarView;
import com.miui.internal.util.ClassProxy;

public abstract class Android_Internal_Widget_ActionBarView_class extends ClassProxy<ActionBarView> implements IManagedClassProxy{
	public Android_Internal_Widget_ActionBarView_class() {
		super(ActionBarView.class);
	}
}
