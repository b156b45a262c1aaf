/*
 * Static logging facade: each public method prefixes the tag with ", " and routes by a numeric
 * level to writeLine or writeWithThrowable. Those two drop anything below LOG_LEVEL and pass the
 * rest to the shared sLogger. Debug and verbose share level 1. warnWithThrowable alone takes no
 * tag.
 */
package app.log;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class Log2 {

    // Levels used here: 0 info, 1 debug/verbose, 2 warn, 4 error.
    private static int LOG_LEVEL = 0;

    /**
     * Starts as a NullLogger, so every call that passes the level check is discarded.
     */
    private static Logger2 sLogger = new NullLogger();

    private static HashMap<Integer, Long> startTimes = new HashMap<Integer, Long>();

    private static HashMap<Integer, String> labels = new HashMap<Integer, String>();

    private static final Integer INVALID_ID = Integer.valueOf(-1);

    private static AtomicInteger sequence = new AtomicInteger(1);

    public static void warn(String tag, String text) {
        writeLine(2, tag + ", " + text);
    }

    public static void warnWithThrowable(String text, Throwable throwable) {
        writeWithThrowable(2, text, throwable);
    }

    public static void warnWithCause(String tag, String text, Throwable throwable) {
        writeWithThrowable(2, tag + ", " + text, throwable);
    }

    public static void info(String tag, String text) {
        writeLine(0, tag + ", " + text);
    }

    public static void infoWithCause(String tag, String text, Throwable throwable) {
        writeWithThrowable(0, tag + ", " + text, throwable);
    }

    public static void debug(String tag, String text) {
        writeLine(1, tag + ", " + text);
    }

    public static void debugWithCause(String tag, String text, Throwable throwable) {
        writeWithThrowable(1, tag + ", " + text, throwable);
    }

    public static void verbose(String tag, String text) {
        writeLine(1, tag + ", " + text);
    }

    public static void verboseWithCause(String tag, String text, Throwable throwable) {
        writeWithThrowable(1, tag + ", " + text, throwable);
    }

    public static void errorWithCause(String tag, String text, Throwable throwable) {
        writeWithThrowable(4, tag + ", " + text, throwable);
    }

    public static void error(String tag, String text) {
        writeLine(4, tag + ", " + text);
    }

    /**
     * The parameter called tag is the numeric level, not the text tag.
     */
    public static void writeLine(int tag, String line) {
        // With LOG_LEVEL 0, every non-negative level passes: debug (1) passes because 1 >= 0.
        if (tag >= LOG_LEVEL) {
            sLogger.writeLine(tag, line);
        }
    }

    public static void writeWithThrowable(int level, String text, Throwable throwable) {
        if (level >= LOG_LEVEL) {
            sLogger.writeWithThrowable(level, text, throwable);
        }
    }
}
