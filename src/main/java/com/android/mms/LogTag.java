package com.android.mms;

import com.xiaomi.mms.utils.log.LogHelper;

/**
 * The messaging app's log lines, formatted as String.format does when arguments are given.
 */
public class LogTag {
    private static String format(String format, Object... args) {
        return args.length == 0 ? format : String.format(format, args);
    }

    public static void verbose(String format, Object... args) {
        LogHelper.verbose("Mms", format(format, args));
    }

    public static void warn(String format, Object... args) {
        LogHelper.warn("Mms", format(format, args));
    }
}
