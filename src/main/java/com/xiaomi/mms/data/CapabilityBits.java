/*
 * Wraps a capability bit mask and tests bits 0, 1, 32 and 33. Each mask is positive, so a set bit
 * always gives a result above zero. The field's initializer is always overwritten by the
 * constructor.
 */
package com.xiaomi.mms.data;

public class CapabilityBits {
    private long value = -2147483648L;

    public CapabilityBits(long value) {
        this.value = value;
    }

    public boolean hasFlag1() {
        return (this.value & 1L) > 0L;
    }

    public boolean hasFlag2() {
        return (this.value & 2L) > 0L;
    }

    public boolean hasFlag3() {
        return (this.value & 4294967296L) > 0L;
    }

    public boolean hasFlag4() {
        return (this.value & 8589934592L) > 0L;
    }
}
