/*
 * Logs messages through android.util.Log, tagged with a sequence number and, in verbose config,
 * the calling class and method, and can also copy them into a per-process file. writeLog formats
 * each line and, while logQueue is non-null, appends it to that queue; LogFlushTask later drains
 * the queue into logWriter every 15 seconds. configureFileLog turns this on or off by running
 * LogStartTask or LogStopTask, which create or clear logWriter and logQueue. On enabling, it also
 * schedules LogCleanTask to delete old log files. Because writeLog reads only logQueue, lines
 * reach the file only between a successful start and the next stop.
 */
package com.xiaomi.common.library.debug;

import android.os.Environment;
import android.util.Log;

import com.xiaomi.common.library.CommonConfig;
import com.xiaomi.common.library.storage.StorageUtils;
import com.xiaomi.common.library.ThreadPool;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

/**
 * 日志打印器,封装android.util.Log,并可将日志写入文件<br>
 *
 */
public class DebugLog {

    private static final int VERBOSE = 0;
    private static final int DEBUG = 1;
    private static final int ERROR = 2;

    /**
     * In verbose config the level is VERBOSE - 1 (-1), which lets both logI and logE through;
     * otherwise it is ERROR (2), which lets only logE through. Any value outside -1..2 silences
     * both.
     */
    public static int logLevel = CommonConfig.verbose ? VERBOSE - 1 : ERROR;

    /**
     * Shared by all threads; each formatted line takes the current value and then increments it.
     */
    private static int logSequence = 0;

    static PrintWriter logWriter = null;
    static LinkedList<String> logQueue = null;
    static Runnable flushTask = new LogFlushTask();
    /**
     * Each thread reuses its own buffer across calls instead of building a new one for every line.
     */
    static ThreadLocal<StringBuffer> threadBuffer = new ThreadLocal<StringBuffer>();

    /**
     * Set to false by clearOldLogs once a scan finds nothing to delete; from then on, later
     * cleanup runs return at once.
     */
    static boolean cleanupEnabled = true;

    static String defaultValue = "unknown";

    private static void writeLog(int level, String message) {
        Throwable tr = null;
        if (CommonConfig.verbose) {
            // A stack trace is captured only in verbose config. Index 2 is the caller of logI or
            // logE, because index 0 is writeLog and index 1 is the public log method.
            tr = new Throwable();
        }

        StackTraceElement[] stackTrace = null;
        if (tr != null)
            stackTrace = tr.getStackTrace();

        String className = "N/A", functionName = "N/A";
        if (tr != null) {
            className = stackTrace[2].getClassName();
            functionName = stackTrace[2].getMethodName();
        }

        if (CommonConfig.verbose) {
            // Keeps the simple class name, so com.example.Foo becomes Foo.
            int index = className.lastIndexOf('.');
            if (index >= 0) {
                className = className.substring(index + 1);
            }
        }

        StringBuffer buffer = threadBuffer.get();
        if (buffer == null) {
            buffer = new StringBuffer();
            threadBuffer.set(buffer);
        }

        String m;
        synchronized (buffer) {
            buffer.setLength(0);
            // Produces, for example, [7][onCreate] hello for sequence 7 called from onCreate.
            buffer.append("[").append(logSequence).append("][").append(functionName).append("] ").append(message);
            m = buffer.toString();
            logSequence++;
        }

        // VERBOSE maps to Log.i; any other level value prints nothing.
        switch (level) {
            case DEBUG:
                Log.d(className, m);
                break;
            case ERROR:
                Log.e(className, m);
                break;
            case VERBOSE:
                Log.i(className, m);
                break;
        }

        // Reads the static field once into a local, so a stop that nulls the field meanwhile
        // cannot turn the check and the use into a null dereference.
        LinkedList<String> logQueue = DebugLog.logQueue;
        if (logQueue != null) {
            try {
                synchronized (buffer) {
                    buffer.setLength(0);
                    // The file line adds the class in front, e.g. [MainActivity][7][onCreate]
                    // hello.
                    buffer.append("[").append(className).append("]").append(m);
                    m = buffer.toString();
                }

                // Uses the same lock that LogFlushTask holds while draining the queue.
                synchronized (logQueue) {
                    logQueue.addLast(m);
                }
            } catch (Exception ignored) {
            }
        }
    }

    public static void logI(String message) {
        switch (logLevel) {
            case (VERBOSE - 1): // ALL
            case VERBOSE:
                writeLog(VERBOSE, message);
                break;
        }
    }

    public static void logE(String message) {
        switch (logLevel) {
            case (VERBOSE - 1): // ALL
            case VERBOSE:
            case DEBUG:
            case ERROR:
                writeLog(ERROR, message);
                break;
        }
    }

    public static void logE(String message, Throwable ex) {
        switch (logLevel) {
            case (VERBOSE - 1): // ALL
            case VERBOSE:
            case DEBUG:
            case ERROR:
                writeLog(ERROR, message + "\n" + getStackTraceString(ex));
                break;
        }
    }

    /**
     * Handy function to get a loggable stack trace from a Throwable
     *
     * @param tr An exception to log
     */
    public static String getStackTraceString(Throwable tr) {
        // Returns an empty string for null, and also when any throwable in the cause chain is an
        // UnknownHostException, so such errors log only their message.
        if (tr == null) {
            return "";
        }

        Throwable t = tr;
        while (t != null) {
            if (t instanceof UnknownHostException) {
                return "";
            }
            t = t.getCause();
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        return sw.toString();
    }

    /**
     * Enables or disables the file based log in the background.
     *
     * @param usingDebug whether the file log should be enabled
     */
    public static void setFileLogEnabled(boolean usingDebug) {
        // Passes async as false, so the start or stop task is handed to ThreadPool.execute instead
        // of running on the caller's thread.
        DebugLog.configureFileLog(true & usingDebug, false);
    }

    /**
     * File logging is forced off when external storage is not mounted. With async true the start
     * or stop task runs on the calling thread; with false it goes to ThreadPool.execute.
     */
    public static void configureFileLog(boolean usingDebug, boolean async) {
        String sdState = Environment.getExternalStorageState();
        boolean debug = true & usingDebug;
        if (debug && !Environment.MEDIA_MOUNTED.equals(sdState)) {
            debug = false;
            Log.e("LOG", "ERROR: sdcard not available, could not create log file -- disable it");
        }

        if (debug) {
            Log.e("LOG", " ");
            Log.e("LOG", "#######################################################################################");
            Log.e("LOG", "#  WARNING! WARNING! enabling file based log - this would degrade app performance!!!  #");
            Log.e("LOG", "#######################################################################################");
            Log.e("LOG", " ");

            Runnable r = new LogStartTask();

            // Schedules LogCleanTask with 300 and 600 passed in seconds; this happens on every
            // enabling call.
            ThreadPool.schedulePeriodic(new LogCleanTask(), 300L, 600L, TimeUnit.SECONDS);

            if (async) {
                r.run();
            } else {
                ThreadPool.execute(r);
            }

        } else {
            Runnable r = new LogStopTask();

            if (async) {
                r.run();
            } else {
                ThreadPool.execute(r);
            }
        }

    }

    static void clearOldLogs() {
        if (cleanupEnabled) {
            // One timing slot measures how long the deletion pass takes, and the result is logged
            // through logI.
            MultiTimer timer = new MultiTimer(1);

            timer.start(0);

            File dir = StorageUtils.getLogDirectory();
            // OldLogFilter picks at most 20 .log files that are more than a day old or dated more
            // than a second in the future.
            String[] fileList = dir.list(new OldLogFilter());
            if (fileList == null || fileList.length == 0) {
                // No candidates means nothing to clean, so later scheduled runs skip the scan.
                cleanupEnabled = false;
            } else {
                for (String item : fileList) {
                    File file = new File(dir, item);
                    if (file.isFile()) {
                        try {
                            file.delete();
                        } catch (Exception ignored) {
                        }
                    }
                }

                timer.stop(0);
                logI("clear: " + timer.averageDuration(0));
            }
        }
    }
}
