/*
 * Abstract proxy bound to the MenuDialogHelper class, declaring no operations of its own beyond
 * the ClassProxy base.
 */
package com.miui.internal.variable;

import com.android.internal.view.menu.MenuDialogHelper;
import com.miui.internal.util.ClassProxy;

public abstract class Android_Internal_View_Menu_MenuDialogHelper_class extends ClassProxy<MenuDialogHelper> implements IManagedClassProxy{
	
    public Android_Internal_View_Menu_MenuDialogHelper_class() {
    	super(MenuDialogHelper.class);
	}
}
