/*
 * Hooks PreferenceScreen.bind and onItemClick. After the original bind, the list's background
 * drawable is cleared. A click is handled here: its position is shifted past any list header views
 * and looked up in the root adapter, and when the item is a Preference it is passed with the
 * screen to performClick_Preference.
 */
package com.miui.internal.variable.v14;

import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class Android_Preference_PreferenceScreen_class extends
		com.miui.internal.variable.Android_Preference_PreferenceScreen_class {

	@Override
	public void buildProxy() {
		attachMethod("bind", "(Landroid/widget/ListView;)V");
		attachMethod("onItemClick", "(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
	}

	@Override
	protected void handle() {
		handleBind(0, null, null);
		handleOnItemClick(0, null, null, null, 0, 0);
	}

	protected void handleBind(long handle, PreferenceScreen thiz, ListView listView) {
		originalBind(handle, thiz, listView);
		listView.setBackgroundDrawable(null);
	}

	protected void handleOnItemClick(long handle, PreferenceScreen thiz, AdapterView parent, View view, int position, long id) {
		if (parent instanceof ListView) {
			// Header rows come first in a ListView, so subtracting their count maps a list
			// position to a root adapter index; with 2 headers, list position 5 becomes adapter
			// item 3.
			position -= ((ListView) parent).getHeaderViewsCount();
		}
		final ListAdapter adapter = thiz.getRootAdapter();
		final Object item = adapter.getItem(position);
		if (item instanceof Preference) {
			performClick_Preference((Preference) item, thiz);
		}
	}

	protected native void originalBind(long handle, PreferenceScreen thiz, ListView listView);

	protected native void originalOnItemClick(long handle, PreferenceScreen thiz, AdapterView parent, View view, int position, long id);

}
