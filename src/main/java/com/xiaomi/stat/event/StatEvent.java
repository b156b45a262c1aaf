/*
 * Base for stats; stamps each one with its creation time in epoch milliseconds for toRecord to
 * copy.
 */
package com.xiaomi.stat.event;

public abstract class StatEvent {

    protected long timestamp;

    public StatEvent() {
        timestamp = System.currentTimeMillis();
    }

    public abstract StatRecord toRecord();
}
