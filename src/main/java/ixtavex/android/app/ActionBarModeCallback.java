/*
 * Pairs an action-mode callback with its ActionBarActivity, handing both to the wrapper superclass
 * and keeping its own reference to the activity.
 */
package ixtavex.android.app;

import android.view.ActionMode;

import mifx.miui.v5.view.ActionModeCallback;

class ActionBarModeCallback extends ActionModeCallbackWrapper implements ActionModeCallback {
	final ActionBarActivity activity;

	public ActionBarModeCallback(ActionBarActivity activity, ActionMode.Callback callback) {
		super(activity, callback);
		this.activity = activity;
	}

}
