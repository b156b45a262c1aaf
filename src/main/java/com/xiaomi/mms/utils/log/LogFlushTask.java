/*
 * Worker-thread job that empties FileLogger.pendingLogs into a date-named file after pruning old
 * log files. If storage is unmounted or low, entries are drained through the logger without
 * opening the file appender. If that storage check throws, the entries stay queued for a later
 * task.
 */
package com.xiaomi.mms.utils.log;

import android.os.Environment;
import android.util.Log;
import android.util.Pair;

import app.log.StorageUtils;

import com.google.code.microlog4android.appender.FileAppender;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

class LogFlushTask extends Task {

	LogFlushTask(FileLogger logger) {
		this.fileLogger = logger;
	}

	final FileLogger fileLogger;

	@Override
	public void process() {
		if (!FileLogger.pendingLogs.isEmpty()) {
			try {
                if (StorageUtils.isUnmounted() || StorageUtils.isLowSpace()) {
					// 清除所有缓存
					while (!FileLogger.pendingLogs.isEmpty()) {
						final Pair<String, Throwable> pair = FileLogger.pendingLogs
								.remove(0);
						if (pair.second == null) {
							FileLogger.logger
									.info(pair.first, pair.second);
						} else {
							FileLogger.logger.error(pair.first,
									pair.second);
						}
					}

					return;
				}
			} catch (Exception e) {
				return;
			}

			// 删除超过保留天数的日志,但是先删除，再创建
			try {
				// 删除log只文件
				long now = System.currentTimeMillis();
				// Pruning looks under external storage, while the write path below is built from
				// FileLogger.logDir alone.
				File logDir = new File(Environment.getExternalStorageDirectory(),
						fileLogger.getLogDir());
				if (logDir.isDirectory()) {
					File[] toDeleteFiles = logDir
							.listFiles(new OldLogFilter(LogFlushTask.this,now));
					if (toDeleteFiles != null) {
						for (File f : toDeleteFiles) {
							f.delete();
						}
					}
				} else {
					logDir.mkdirs();
				}

				// 日志文件存放路径
				StringBuilder sb = new StringBuilder();
				String date = FileLogger.dateFormat
						.format(new Date(now));
				// No separator is added: with logDir "logs/" and today's date string D, the file
				// is logs/D.txt, the same name pattern that OldLogFilter parses.
				sb.append(FileLogger.logDir).append(date).append(".txt");

				// Expects the first appender from the microlog configuration to be a FileAppender;
				// any other type fails the cast and lands in the catch below.
				FileAppender appender = (FileAppender) FileLogger.logger
						.getAppender(0);
				appender.setFileName(sb.toString());
				appender.setAppend(true);
				appender.open();

				// 一次性处理日志请求
				while (!FileLogger.pendingLogs.isEmpty()) {
					final Pair<String, Throwable> pair = FileLogger.pendingLogs
							.remove(0);
					// An entry with a throwable gets its stack trace appended after a newline, so
					// the file keeps the full trace.
					if (pair.second != null) {
						Throwable th = (Throwable) pair.second;
						StringWriter sw = new StringWriter();
						th.printStackTrace(new PrintWriter(sw));
						StringBuilder sb1 = new StringBuilder();
						sb1.append(pair.first).append("\n")
								.append(sw.toString());
						FileLogger.logger.debug(sb1.toString());
					} else {
						FileLogger.logger.debug(pair.first, pair.second);
					}
				}

				appender.close();
			} catch (Exception e) {
				Log.e(fileLogger.mTag, null, e);
			}
		}
	}

}
