package com.xiaomi.mmslite.xmsf.account.exception;

/**
 * The phone number already belongs to an account.
 */
public class RegisteredPhoneException extends Exception {
    public RegisteredPhoneException(String message) {
        super(message);
    }
}
