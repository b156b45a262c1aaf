/*
 * Click handler that closes the given preference activity by calling finish on it.
 */
package ixtavex.android.preference;

import android.view.View;

class BackButtonListener implements View.OnClickListener {
	final BasePreferenceActivity activity;
		
	BackButtonListener(BasePreferenceActivity activity) {
		this.activity = activity;		
	}

	public void onClick(View view) {
		activity.finish();
	}
}
