package mifx.miui.net.exception;

/**
 * The server rejected the credentials sent (HTTP 401).
 */
public class AuthenticationFailureException extends Exception {
    public AuthenticationFailureException(String message) {
        super(message);
    }
}
