package mifx.miui.net.exception;

/**
 * A file exceeds the size the cloud accepts.
 */
public class FileTooLargeException extends Exception {
    public FileTooLargeException(String message) {
        super(message);
    }
}
