/*
 * Runs on the worker's looper and turns message codes into PersistenceHelper calls: open, write
 * one event, or shut down.
 */
package mifx.miui.analytics;

import android.os.Handler;
import android.os.Message;

class StoreHandler extends Handler {

	final WorkerThread worker;

	StoreHandler(WorkerThread worker) {
		this.worker = worker;
	}

	public void handleMessage(Message m) {
		switch (m.what) {
		default:
			break;
		case EmptyHolder.OPEN_STORE:
			// 打开db
			worker.helper.openStoreIfEnabled();
			break;
		case EmptyHolder.PROCESS_EVENT:
			// 处理事件
			Event e = (Event) m.obj;
			worker.helper.dispatchEvent(e);
			break;
		// The store is released before the looper quits. Nulling handler makes enqueue drop later
		// events and close release directly.
		case EmptyHolder.CLOSE_STORE:
			worker.helper.releaseStore();
			worker.helper.handler.getLooper().quit();
			worker.helper.handler = null;
			break;
		}
	}
}
