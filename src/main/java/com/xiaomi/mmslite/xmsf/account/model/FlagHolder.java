/*
 * Wraps an int whose only use is isEnabled, which is true for any non-zero value such as 2 or -1.
 */
package com.xiaomi.mmslite.xmsf.account.model;

public class FlagHolder {
    private int value;

    public FlagHolder() {
        this.value = 0;
    }

    public FlagHolder(int value) {
        this.value = value;
    }

    public boolean isEnabled() {
        return this.value != 0;
    }
}
