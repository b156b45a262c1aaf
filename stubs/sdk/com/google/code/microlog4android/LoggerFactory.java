package com.google.code.microlog4android;

import com.google.code.microlog4android.appender.Appender;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for microlog4android (not served): makes loggers that share the appenders and level
 * that PropertyConfigurator set.
 */
public final class LoggerFactory {
    static final List<Appender> appenders = new ArrayList<Appender>();
    static Level level = Level.DEBUG;

    private LoggerFactory() {
    }

    public static synchronized void configure(Level newLevel, List<Appender> newAppenders) {
        level = newLevel;
        appenders.clear();
        appenders.addAll(newAppenders);
    }

    public static synchronized Logger getLogger(String name) {
        return new Logger(name, appenders, level);
    }
}
