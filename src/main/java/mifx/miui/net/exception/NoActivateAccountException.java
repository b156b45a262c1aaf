package mifx.miui.net.exception;

/**
 * No activated Xiaomi account is there for the request.
 */
public class NoActivateAccountException extends Exception {
    public NoActivateAccountException(String message) {
        super(message);
    }
}
