/*
 * Routes a neutral-button tap to AlertActivity.onNeutralButtonClick, which finishes the activity
 * unless a subclass overrides it.
 */
package ixtavex.android.app;

import android.view.View;

class NeutralButtonListener implements View.OnClickListener {
    final AlertActivity alertActivity;

	NeutralButtonListener(AlertActivity alertActivity) {
		this.alertActivity = alertActivity;
	}

	@Override
	public void onClick(View v) {
		alertActivity.onNeutralButtonClick(v);
	}

}
