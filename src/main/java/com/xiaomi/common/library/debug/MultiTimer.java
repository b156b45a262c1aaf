/*
 * Keeps a fixed number of TimeRecord slots and times each one on its own with
 * SystemClock.uptimeMillis.
 */
package com.xiaomi.common.library.debug;

import android.os.SystemClock;

public class MultiTimer {

    private int slotCount;
    private TimeRecord[] slots;

    public MultiTimer(int slotCount) {
        this.slotCount = slotCount;
        slots = new TimeRecord[this.slotCount];
        for (int i = 0; i < this.slotCount; i++) {
            slots[i] = new TimeRecord(this);
        }
    }

    public void start(int slot) {
        // Slot numbers at or above slotCount are ignored; for such slots stop returns 0 and
        // averageDuration returns 0.0.
        if (slot < slotCount) {
            slots[slot].recordStart(SystemClock.uptimeMillis());
        }
    }

    public long stop(int slot) {
        return slot < slotCount ? slots[slot].recordStop(SystemClock.uptimeMillis()) : 0;
    }

    public float averageDuration(int slot) {
        return slot < slotCount ? slots[slot].averageDuration() : .0f;
    }
}
