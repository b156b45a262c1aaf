/*
 * Routes a negative-button tap to AlertActivity.onNegativeButtonClick, which finishes the activity
 * unless a subclass overrides it.
 */
package ixtavex.android.app;

import android.view.View;

class NegativeButtonListener implements View.OnClickListener {
    final AlertActivity alertActivity;

	NegativeButtonListener(AlertActivity alertActivity) {
		this.alertActivity = alertActivity;
	}

	@Override
	public void onClick(View v) {
		alertActivity.onNegativeButtonClick(v);
	}

}
