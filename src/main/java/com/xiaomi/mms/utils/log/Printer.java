/*
 * Sink for log messages, with or without a throwable, used by LogHelper.
 */
package com.xiaomi.mms.utils.log;

public interface Printer {

    public void log(String msg);

    public void log(String msg, Throwable throwable);
}
