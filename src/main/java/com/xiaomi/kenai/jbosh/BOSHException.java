package com.xiaomi.kenai.jbosh;

/**
 * A BOSH message or attribute that breaks the protocol.
 */
public class BOSHException extends Exception {
    public BOSHException(String message) {
        super(message);
    }

    public BOSHException(String message, Throwable cause) {
        super(message, cause);
    }
}
