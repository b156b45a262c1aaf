package com.google.code.microlog4android;

/**
 * Stand-in for microlog4android (not served): the levels of a log entry, lowest first.
 */
public enum Level {
    TRACE, DEBUG, INFO, WARN, ERROR, FATAL
}
