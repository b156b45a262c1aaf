package com.google.code.microlog4android;

import com.google.code.microlog4android.appender.Appender;

import java.util.List;

/**
 * Stand-in for microlog4android (not served): hands each entry at or above the configured level
 * to the configured appenders.
 */
public class Logger {
    private final String name;
    private final List<Appender> appenders;
    private final Level level;

    Logger(String name, List<Appender> appenders, Level level) {
        this.name = name;
        this.appenders = appenders;
        this.level = level;
    }

    public Appender getAppender(int index) {
        return appenders.get(index);
    }

    public void debug(Object message) {
        log(Level.DEBUG, message, null);
    }

    public void debug(Object message, Throwable t) {
        log(Level.DEBUG, message, t);
    }

    public void info(Object message, Throwable t) {
        log(Level.INFO, message, t);
    }

    public void error(Object message, Throwable t) {
        log(Level.ERROR, message, t);
    }

    private void log(Level entryLevel, Object message, Throwable t) {
        if (entryLevel.compareTo(level) < 0) {
            return;
        }
        for (Appender appender : appenders) {
            appender.doLog(name, entryLevel, message, t);
        }
    }
}
