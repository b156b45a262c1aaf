package com.xiaomi.mms.net.exception;

/**
 * The server refused the auth token; a new token may succeed.
 */
public class InvalidTokenException extends Exception {
    public InvalidTokenException(String message) {
        super(message);
    }
}
