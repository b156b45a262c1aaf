/*
 * Hooks onItemCheckedStateChanged of AbsListView's MultiChoiceModeWrapper. Each call is forwarded
 * with the same mode, position, id and checked flag to the listener that getWrapped returns for
 * the wrapper instance.
 */
package com.miui.internal.variable.v14;

import android.view.ActionMode;

public class Android_Widget_AbsListView_MultiChoiceModeWrapper_class extends
		com.miui.internal.variable.Android_Widget_AbsListView_MultiChoiceModeWrapper_class {

	@Override
	public void buildProxy() {
		attachMethod("onItemCheckedStateChanged", "(Landroid/view/ActionMode;IJZ)V");
	}

	@Override
	protected void handle() {
		handleOnItemCheckedStateChanged(0, null, null, 0, 0, false);
	}

	protected void handleOnItemCheckedStateChanged(long handle, Object thiz,
			ActionMode mode, int position, long id, boolean checked) {
		getWrapped(thiz).onItemCheckedStateChanged(mode, position, id, checked);
	}

	protected native void originalOnItemCheckedStateChanged(long handle, Object thiz,
			ActionMode mode, int position, long id, boolean checked);
}
