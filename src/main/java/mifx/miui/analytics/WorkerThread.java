/*
 * Looper thread that creates the StoreHandler, wakes the thread waiting in initialize, then
 * processes messages until quit.
 */
package mifx.miui.analytics;

import android.os.Looper;

class WorkerThread extends Thread {
	
	final PersistenceHelper helper;

	WorkerThread(PersistenceHelper helper) {
		this.helper = helper;
	}

	public void run() {
		// prepare must come first so the new StoreHandler binds to this thread's looper.
		Looper.prepare();
		synchronized (helper.lock) {
			helper.handler = new StoreHandler(this);
			helper.lock.notify();
		}
		Looper.loop();
	}
}
