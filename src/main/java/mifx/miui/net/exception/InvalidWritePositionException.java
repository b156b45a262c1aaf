package mifx.miui.net.exception;

/**
 * A chunk would be written at an offset the file does not allow.
 */
public class InvalidWritePositionException extends Exception {
    public InvalidWritePositionException(String message) {
        super(message);
    }
}
