/*
 * Routes list selection events to AlertActivity. A selected item goes to onListItemSelected with
 * its position and id, and a cleared selection goes to onListNothingSelected.
 */
package ixtavex.android.app;

import android.view.View;
import android.widget.AdapterView;

class SelectionListener implements AdapterView.OnItemSelectedListener {
    final AlertActivity alertActivity;

	SelectionListener(AlertActivity alertActivity) {
		this.alertActivity = alertActivity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position,
			long id) {
		alertActivity.onListItemSelected(parent, v, position, id);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		alertActivity.onListNothingSelected(parent);
	}

}
