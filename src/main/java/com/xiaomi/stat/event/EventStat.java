/*
 * Numeric stat of type "event" that always records the value 1 for a single occurrence.
 */
package com.xiaomi.stat.event;

public class EventStat extends NumericStat {

    public EventStat(String category, String key) {
        super(category, key, 1);
    }

    @Override
    public String getType() {
        return "event";
    }
}
