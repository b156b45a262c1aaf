/*
 * Routes analytics events to an SQLite store on a dedicated looper thread. initialize starts the
 * WorkerThread and blocks until that thread has published its handler. It then queues an open
 * request. enqueue posts a clone of each event for the worker to dispatch. close queues a shutdown
 * that releases the store and stops the looper. The handler and lock fields are shared with
 * WorkerThread and StoreHandler, and all store access after initialize runs on the worker thread.
 */
package mifx.miui.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;

class PersistenceHelper {

	Handler handler;
	/**
	 * Set by openStoreIfEnabled from the upload setting, and checked before every write.
	 */
	private boolean storeReady = false; // 是否已经满足写入条件
	private Mode mode = Mode.READ_WRITE;
	private Registry<Store> storeRegistry = new Registry<Store>();
	private Registry<Event> eventRegistry = new Registry<Event>();
	private Store store;
	private Context mContext;
	Object lock = new Object(); // 锁

	/**
	 * 注册事件及存储
	 */
	public PersistenceHelper() {
		// Tags mirror the type numbers that each event subclass sets.
		eventRegistry.register(ParamEvent.class, "2");
		eventRegistry.register(LogEvent.class, "1");
		eventRegistry.register(PageViewEvent.class, "3");

		storeRegistry.register(SqliteStore.class, "ANALYTICS.SQLITESTORE");
	}

	/**
	 * 打开实际的存储:Store,这里的Store实际操作的是
	 * 
	 * @see SqliteStore
	 * @param name
	 *            数据库名
	 */
	private void openStore(String name) {
		store = storeRegistry.createByTag("ANALYTICS.SQLITESTORE");
		store.open(mContext, name);
	}

	/**
	 * 初始化工作：
	 * 1.创建WorkerThread
	 * 2.WorkerThread.run()中创建并保存StoreHandler用于接收事件并通知数据层，然后唤醒等待的线程
	 * 3.创建消息，发送消息到StoreHandler，打开数据库
	 * 
	 * @param context
	 */
	public void initialize(Context context) {
		this.mContext = context.getApplicationContext();
		this.mode = Mode.READ_WRITE;

		// The lock is held from before start until wait releases it, so the worker's notify, taken
		// under the same lock, cannot fire before this thread is waiting.
		synchronized (this.lock) {
			Thread t = new WorkerThread(this);

			t.start();

			try {
				this.lock.wait();
			} catch (InterruptedException localInterruptedException) {
			}
		}
		Message localMessage = new Message();
		// 1 is EmptyHolder.OPEN_STORE, so the store opens on the worker thread.
		localMessage.what = 1;

		this.handler.sendMessage(localMessage);
	}

	/**
	 * 打开并删除数据库---Store
	 */
	final void openStoreIfEnabled() {
		// The assignment records the setting in storeReady. If uploads are off, no store is opened
		// and dispatchEvent drops every event.
		if (storeReady = StoreUtils.isUploadEnabled(mContext)) {
			String curDb = StoreUtils.currentDbName(mContext);
			// 删除7天前的数据库
			deleteStaleStore(curDb);
			// 打开SqliteStore
			openStore(curDb);
		}
	}

	/**
	 * 删除7天及以上未修改的数据库
	 * 
	 * @param name
	 *            数据库名
	 */
	private void deleteStaleStore(String name) {
		// 删除7天前的数据库
		long today = StoreUtils.epochDay(System.currentTimeMillis());
		// 此刻存储数据库的文件
		File f = mContext.getDatabasePath(name);
		// 判断是否存在此Database
		if (f.exists()) {
			// 此Database的最后修改时间
			long lastModified = f.lastModified();
			// 此Database期限天数
			long days = today - StoreUtils.epochDay(lastModified);

			// Days are whole epoch days: a file last modified on day 18993 and checked on day
			// 19000 gives 7 and is deleted. Since names repeat every 7 days, this removes last
			// cycle's data before reuse.
			if (days >= 7) {
				// 删除数据库
				StoreUtils.deleteDbFiles(mContext, name);
			}
		}
	}

	/**
	 * With a live worker, closing is queued behind pending events. Otherwise the store is released
	 * directly on the caller's thread.
	 */
	public void close() {
		if (handler != null) {
			Message m = new Message();
			m.what = EmptyHolder.CLOSE_STORE;
			handler.sendMessage(m);
		} else {
			releaseStore();
		}
	}

	/**
	 * 释放Store---即关闭Store
	 */
	final void releaseStore() {
		if (store != null) {
			store.close();
			store = null;
		}
		// Clearing the context means initialize must run again before another store can be opened.
		mContext = null;
	}

	/**
	 * 接收事件并写入Store
	 * 
	 * @param e
	 */
	final void dispatchEvent(Event e) {
		if (store != null && Mode.READ_WRITE == mode && storeReady) {
			// store,写入
			e.dispatch(store);
		}
	}

	/**
	 * 发出存储请求，加入到等待队列
	 */
	public void enqueue(Event paramEvent) {
		if (handler != null) {
			Message m = new Message();
			m.what = EmptyHolder.PROCESS_EVENT;
			// A clone is queued so that later changes to the caller's fields do not alter the
			// queued copy; nested objects such as a params map stay shared.
			m.obj = paramEvent.clone();
			this.handler.sendMessage(m);
		}
	}

	// 内部枚举
	static enum Mode {
		READ_WRITE, READ_ONLY
	}

}
