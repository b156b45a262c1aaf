/*
 * Integer attribute holding a non-negative number of seconds, built from a string and converted to
 * milliseconds on request.
 */
package com.xiaomi.kenai.jbosh;

import java.util.concurrent.TimeUnit;

final class TimeoutSeconds extends IntAttribute {
    /**
     * A null string yields null rather than an exception, so an absent attribute stays absent.
     */
    static TimeoutSeconds fromString(String s) throws BOSHException {
        if (s == null) {
            return null;
        }
        return new TimeoutSeconds(s);
    }

    private TimeoutSeconds(String value) throws BOSHException {
        super(value);
        checkMinimum(0);
    }

    /**
     * For example, 30 seconds gives 30000; results above 2147483 seconds do not fit in int after
     * the cast.
     */
    public int getMillis() {
        return (int) TimeUnit.MILLISECONDS.convert(
                (long) intValue(), TimeUnit.SECONDS);
    }
}
