package mifx.miui.analytics;

import android.content.Context;

/**
 * Calls arrive on the worker thread. Writes happen only while the helper holds an opened store.
 */
interface Store {
	/**
	 * 打开store
	 * 
	 * @param context
	 * @param dbName
	 *            数据库名
	 */
	void open(Context context, String dbName);

	/**
	 * 关闭store
	 */
	void close();

	/**
	 * 写入数据库
	 * 
	 * @param type
	 * @param event_id
	 * @param param
	 * @param time
	 * @param value
	 */
	void write(Integer type, String event_id, String param, String time,
			String value);

}
