/*
 * Printer that sends every message, with or without a throwable, to the Android system log at
 * verbose priority under mTag.
 */
package com.xiaomi.mms.utils.log;

import android.util.Log;

public class AndroidLogger implements Printer {
    private String mTag;

    @Override
    public void log(String msg) {
        Log.v(mTag, msg);

    }

    @Override
    public void log(String msg, Throwable throwable) {
        Log.v(mTag, msg, throwable);
    }
}
