/*
 * Runnable that invalidates the activity's options menu only while its window isn't destroyed, it
 * isn't finishing and mMenu is still null.
 */
package ixtavex.android.app;

class ThreadDeleter implements Runnable {
	final ActionBarActivity activity;

	ThreadDeleter(ActionBarActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!activity.getWindow().isDestroyed() && !activity.isFinishing() && activity.mMenu == null) {
			activity.invalidateOptionsMenu();
		}
	}

}
