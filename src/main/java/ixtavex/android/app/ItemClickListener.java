/*
 * Forwards every item click from the alert's list to AlertActivity.onListItemClick, passing
 * parent, view, position and id unchanged.
 */
package ixtavex.android.app;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final AlertActivity alertActivity;

	ItemClickListener(AlertActivity alertActivity) {
		this.alertActivity = alertActivity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		alertActivity.onListItemClick(parent, v, position, id);
	}

}
