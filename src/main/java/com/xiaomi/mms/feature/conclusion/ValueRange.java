/*
 * A mutable holder of a value with a minimum and a maximum; the constructor sets all three, and
 * the public fields can be changed directly.
 */
package com.xiaomi.mms.feature.conclusion;

class ValueRange {
    public int value;
    public int min;
    public int max;

    public ValueRange(int value, int min, int max) {
        this.value = value;
        this.min = min;
        this.max = max;
    }
}
