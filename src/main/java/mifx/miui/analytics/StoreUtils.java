/*
 * Helpers for the upload setting and the per-day database files. Names come from the epoch day
 * modulo 7.
 */
package mifx.miui.analytics;

import android.content.Context;
import android.provider.Settings;

import java.io.File;

import mifx.miui.device.DeviceInfo;

/**
 * 
 * 数据库操作工具类
 * 
 */
public class StoreUtils {
	
	/**
	 * 是否使用“上传”功能，未设置时默认值取决于DeviceInfo.isInternalBuild
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isUploadEnabled(Context context) {
		
		boolean enabled = Settings.Secure.getInt(context.getContentResolver(),
				EmptyHolder.ANALYTICS_ENABLED,
				DeviceInfo.isInternalBuild ? 1 : 0) != 0;
		return enabled;
	}

	/**
	 * 
	 * @param time
	 *            毫秒时间戳
	 * @return
	 */
	public static int epochDay(long time) {
		// 86400000 ms is one day (UTC), so 1700000000000 ms gives day 19675.
		return (int) (time / 86400000);
	}

	/**
	 * day % 7 stays in 0..6, so at most seven files rotate, one reused each week.
	 */
	public static String currentDbName(Context context) {
		// 获取
		int day = epochDay(System.currentTimeMillis());
		// 获取数据库名字
		return buildDbName(context, day % 7);
	}

	/**
	 * For package "com.x" and day 3 this gives "analytics_com.x_3.db".
	 */
	public static String buildDbName(Context context, int day) {
		// 创建/获取数据库名字
		return String.format("analytics_" + context.getPackageName() + "_%d.db",
				Integer.valueOf(day));
	}

	/**
	 * 删除数据库,包括数据库和数据库日志
	 * 
	 * @param context
	 * @param dbName
	 */
	public static void deleteDbFiles(Context context, String dbName) {
		// 删除数据库
		context.deleteDatabase(dbName);

		// 删除数据库的日志文件
		// 获取此时数据库的路径
		String localStringBuilder = context.getDatabasePath(dbName)
				.getAbsolutePath();
		// 获取数据库的日志文件
		File file = new File(String.format("%s-journal", localStringBuilder));
		// SQLite's rollback journal sits next to the database as "<path>-journal".
		if (file.exists()) {
			file.delete();
		}
	}
}
