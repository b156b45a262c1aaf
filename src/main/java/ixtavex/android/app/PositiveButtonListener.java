/*
 * Routes a positive-button tap to AlertActivity.onPositiveButtonClick, which finishes the activity
 * unless a subclass overrides it.
 */
package ixtavex.android.app;

import android.view.View;

class PositiveButtonListener implements View.OnClickListener {
    final AlertActivity alertActivity;

	PositiveButtonListener(AlertActivity alertActivity) {
		this.alertActivity = alertActivity;
	}

	@Override
	public void onClick(View v) {
		alertActivity.onPositiveButtonClick(v);
	}

}
