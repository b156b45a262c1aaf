package com.xiaomi.common.library.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times as text that sorts in time order and fits in a file name, e.g. "20240131-235959-123".
 */
public class TypedValueFactory {
    public static String formatCurrentTime() {
        return fromLong(System.currentTimeMillis());
    }

    public static String fromLong(long timeMillis) {
        return new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date(timeMillis));
    }
}
