package com.google.code.microlog4android.appender;

import com.google.code.microlog4android.Level;

import java.io.IOException;

/**
 * Stand-in for microlog4android (not served): where log entries are written.
 */
public interface Appender {
    void open() throws IOException;

    void close() throws IOException;

    void doLog(String name, Level level, Object message, Throwable t);
}
