package mifx.miui.net.exception;

/**
 * The server refused the request (HTTP 403).
 */
public class AccessDeniedException extends Exception {
    public AccessDeniedException(String message) {
        super(message);
    }
}
