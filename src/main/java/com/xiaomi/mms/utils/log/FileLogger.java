/*
 * Queues timestamped log lines in memory and writes them to dated text files on a background
 * TaskExecutor. init must run first: it configures microlog from a raw resource, fetches the named
 * logger and creates the executor. Until then, log only echoes to logcat and drops the message.
 * Each log call adds a pair to pendingLogs and schedules a LogFlushTask, which drains the whole
 * list, so later tasks may find it already empty. Most state is static and shared by all
 * instances.
 */
package com.xiaomi.mms.utils.log;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.config.PropertyConfigurator;
import com.miui.mmslite.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FileLogger implements Printer {

    //初始化配置文件
    public void init(Context context, String logDir, int maxAgeDays, String tag) {
        this.mContext = context.getApplicationContext();
        FileLogger.logDir = logDir;
        // 配置Microlog
        PropertyConfigurator.getConfigurator(mContext).configure(R.raw.microlog);
        logger = LoggerFactory.getLogger(tag);
        executor = new TaskExecutor(true);
        FileLogger.maxAgeDays = maxAgeDays;
        mTag = tag;
    }

    private static TaskExecutor executor;
    private static SimpleDateFormat timeFormat = new SimpleDateFormat(
            "MM-dd HH:mm:ss aaa");
    static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd");

    private Context mContext;
    static int maxAgeDays = 2;
    /**
     * Synchronized because log adds entries from caller threads while LogFlushTask removes them on
     * the worker thread.
     */
    static List<Pair<String, Throwable>> pendingLogs = Collections
            .synchronizedList(new ArrayList<Pair<String, Throwable>>());

    String mTag;
    static public String logDir;

    static Logger logger;

    public static void shutdown()
    {
        executor.destroy();
    }

    @Override
    public void log(final String msg, final Throwable th) {
        Log.v("aaa", msg);
        if (executor != null) {
            pendingLogs.add(new Pair<String, Throwable>(String.format(
                    "%1$s %2$s", timeFormat.format(new Date()), msg), th));

            executor.execute(new LogFlushTask(this));
        }
    }

    @Override
    public void log(String msg) {
        this.log(msg, null);
    }

    public static String getLogDir() {
        return logDir;
    }
}
