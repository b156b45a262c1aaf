/*
 * Numeric stat whose record type is "count"; the given value becomes the record value.
 */
package com.xiaomi.stat.event;

public class CountStat extends NumericStat {

    public CountStat(String category, String key, long value) {
        super(category, key, value);
    }

    @Override
    public String getType() {
        return "count";
    }
}
