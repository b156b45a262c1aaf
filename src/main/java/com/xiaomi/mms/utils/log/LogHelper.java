/*
 * Static logging front end that maps each call to a numeric level and forwards it to one
 * replaceable Printer when that level reaches LOG_LEVEL. The levels in use are info 0, verbose and
 * debug 1, warn 2 and error 4. Tag overloads prefix the message as "tag, msg". Short aliases such
 * as v, w and e, and the logException family, only delegate to these methods.
 */
package com.xiaomi.mms.utils.log;

import android.util.SparseArray;

import java.util.concurrent.atomic.AtomicInteger;

/**
 *  日志帮助类，可以控制日志信息
 *  日志级别大的会覆盖掉小的，如果log level设置为warn。info和verbose的日志将不被写入。
 */

public abstract class LogHelper {

    //默认使用AndroidLogger，可以通过setLogger替换
    private static Printer sLogger = new AndroidLogger();


    private static SparseArray<Long> sStartTimes = new SparseArray<Long>();
    private static SparseArray<String> sTags = new SparseArray<String>();


    private static final Integer NONE = -1;
    private static AtomicInteger sSequence = new AtomicInteger(1);

    /**
     * Replaces the sink for all later calls; this field is not synchronized, so set it before
     * other threads start logging.
     */
    public static void setLogger(Printer logger) {
        sLogger = logger;
    }

    public static void warn(String tag, String msg) {
        logAt(2, tag + ", " + msg);
    }

    public static void warn(String message) {
        LogHelper.logAt(2, message);
    }

    public static void warn(String tag, String msg, Throwable throwable) {

        logAt(2, tag + ", " + msg, throwable);
    }

    public static void info(String message) {
        LogHelper.logAt(0, message);
    }

    public static void info(String tag, String msg) {
        logAt(0, tag + ", " + msg);
    }

    public static void verbose(String message) {
        LogHelper.logAt(1, message);
    }

    public static void verbose(String tag, String msg) {
        logAt(1, tag + ", " + msg);
    }

    public static void debug(String tag, String msg) {
        logAt(1, tag + ", " + msg);
    }

    public static void error(Throwable throwable) {
        LogHelper.logAt(4, throwable);
    }

    public static void error(String message) {
        LogHelper.logAt(4, message);
    }

    public static void error(String tag, String message) {
        LogHelper.logAt(4, tag + ", " + message);
    }

    public static void error(String tag,
                             String message, Throwable throwable) {

        logAt(4, tag + ", " + message, throwable);
    }

    public static void debug(String tag, String msg, Throwable throwable) {

        logAt(1, tag + ", " + msg, throwable);
    }

    public static void error(String message, Throwable throwable) {

        LogHelper.logAt(4, message, throwable);

    }

    /**
     * Single-letter aliases mirror the android.util.Log names; d routes to debug and i routes to
     * info.
     */
    public static void v(String tag, String msg) {
        verbose(tag, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void info2(String tag, String msg) {
        info(tag, msg);
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void w(String tag, String msg, Throwable throwable) {
        warn(tag, msg, throwable);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        error(tag, msg, throwable);
    }

    public static void logException(Throwable throwable) {
        error(throwable);
    }

    public static void logException(String tag, Throwable throwable) {
        // Uses the fixed message "exception", so the Printer receives "tag, exception" plus the
        // throwable.
        error(tag, "exception", throwable);
    }

    public static void exception(String tag, Throwable throwable) {
        logException(tag, throwable);
    }

    public static void logFailure(String tag, String msg, Throwable throwable) {
        error(tag, msg, throwable);
    }

    /**
     * Filters by level: with LOG_LEVEL 2, warn (2) and error (4) reach the Printer, while info
     * (0), verbose and debug (1) are dropped. The default of 0 lets every call through.
     */
    public static void logAt(int level, String message) {
        if (level >= LOG_LEVEL) {
            sLogger.log(message);
        }
    }

    /**
     * only print out exception.
     */

    public static void logAt(int level, Throwable exception) {
        if (level >= LOG_LEVEL) {
            // Passes an empty message so the Printer records only the throwable.
            sLogger.log("", exception);
        }
    }

    public static void logAt(int level, String message,
                             Throwable exception) {
        if (level >= LOG_LEVEL) {
            sLogger.log(message, exception);
        }
    }

    /**
     * Threshold read by every logAt overload without synchronization.
     */
    private static int LOG_LEVEL = 0;

    public static void setLogLevel(int level) {
        // Values outside 0 to 5 are reported as a warning, checked against the old level, but are
        // still applied; for example, 6 silences every level in use, error included.
        if (level < 0
                || level > 5) {
            logAt(2,"set log level as " + level);
        }
        LOG_LEVEL = level;
    }

}
