package com.xiaomi.mmslite.xmsf.account.exception;

/**
 * The server knows no such user.
 */
public class InvalidUserNameException extends Exception {
    public InvalidUserNameException() {
        super("no such user");
    }
}
