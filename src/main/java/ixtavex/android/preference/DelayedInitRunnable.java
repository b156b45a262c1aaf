/*
 * Runs an activity's deferred setup in a fixed order: onCreateDelay with the saved state, then
 * onResumeDelay, then sets mDelayFinished so later onResume calls run onResumeDelay themselves.
 */
package ixtavex.android.preference;

import android.os.Bundle;

class DelayedInitRunnable implements Runnable {
	final BasePreferenceActivity activity;
	final Bundle savedInstanceState;
		
	DelayedInitRunnable(BasePreferenceActivity activity, Bundle savedInstanceState) {
		this.activity = activity;
		this.savedInstanceState = savedInstanceState;
	}

	public void run() {
		activity.onCreateDelay(savedInstanceState);
		activity.onResumeDelay();
		activity.mDelayFinished = true;
	}
}
