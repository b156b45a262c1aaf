/*
 * Checked exception with an optional message, adding nothing beyond Exception.
 */
package com.xiaomi.common.library.debug;

public class DebugException extends Exception {

    public DebugException() {
    }

    public DebugException(String message) {
        super(message);
    }
}
