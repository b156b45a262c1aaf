/*
 * Implements ProgressListener with an update method that ignores every progress report it
 * receives.
 */
package com.xiaomi.mms.feature.conclusion;

class ActivityProgressListener implements ProgressListener {
	
	final ConclusionActivity activity;
	
	ActivityProgressListener(ConclusionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void update(int total, int finished) {
	}

}
