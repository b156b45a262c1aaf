/*
 * Hooks PreferenceGroupAdapter.getView so that each row view made by the original is passed to
 * PreferenceViewBinder.bindView before it is returned, together with the item that getItem gives
 * for the same position. Creating and reusing convertView stays with the original, and this hook
 * only adds binding afterwards.
 */
package com.miui.internal.variable.v14;

import android.view.View;
import android.view.ViewGroup;

import ixtavex.android.preference.PreferenceViewBinder;

public class Android_Preference_PreferenceGroupAdapter_class extends
		com.miui.internal.variable.Android_Preference_PreferenceGroupAdapter_class {

	@Override
	public void buildProxy() {
		attachMethod("getView", "(ILandroid/view/View;Landroid/view/ViewGroup;)Landroid/view/View;");
	}

	@Override
	protected void handle() {
		handleGetView(0, null, 0, null, null);
	}

	protected View handleGetView(long handle, Object thiz, int position,
			View convertView, ViewGroup parent) {
		View view = originalGetView(handle, thiz, position, convertView, parent);
		PreferenceViewBinder.bindView(getItem(thiz, position), view);
		return view;
	}

	protected native View originalGetView(long handle, Object thiz, int position, View convertView, ViewGroup parent);
}
