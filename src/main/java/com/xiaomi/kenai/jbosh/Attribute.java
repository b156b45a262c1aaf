package com.xiaomi.kenai.jbosh;

/**
 * The parsed value of one BOSH body attribute.
 */
abstract class Attribute<T> {
    private final T value;

    protected Attribute(T value) {
        this.value = value;
    }

    public final T getValue() {
        return value;
    }
}
