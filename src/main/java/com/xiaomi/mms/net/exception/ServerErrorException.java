package com.xiaomi.mms.net.exception;

/**
 * The server answered with an error other than a refused token.
 */
public class ServerErrorException extends Exception {
    public ServerErrorException(String message) {
        super(message);
    }
}
