/*
 * Collects timings for one MultiTimer slot. Each stop adds the time since the last start to a
 * running total, updates the minimum and maximum, and counts one sample.
 */
package com.xiaomi.common.library.debug;

public class TimeRecord {

    final MultiTimer owner;

    private long firstStart;
    private long mStartTime;
    private long mTotalTime;
    private long minDuration;
    private long maxDuration;
    private long sampleCount;

    protected TimeRecord(MultiTimer owner) {
        this.owner = owner;
    }

    void recordStart(long startTime) {
        mStartTime = startTime;
        // Zero means firstStart is not yet set, so only the very first start is kept.
        firstStart = firstStart != 0 ? firstStart : startTime;
    }

    long recordStop(long stopTime) {
        long duration = stopTime - mStartTime;

        mTotalTime += duration;

        if (minDuration == 0 || duration < minDuration) {
            minDuration = duration;
        }

        if (maxDuration == 0 || duration > maxDuration) {
            maxDuration = duration;
        }

        sampleCount++;

        return duration;
    }

    float averageDuration() {
        // For example, durations of 10 and 15 ms give 25 / 2 = 12.5; with no samples the result is
        // 0.
        return sampleCount > 0 ? (float) mTotalTime / sampleCount : .0f;
    }
}
