package mifx.miui.net.exception;

/**
 * The server's reply is not what the protocol expects.
 */
public class InvalidResponseException extends Exception {
    public InvalidResponseException(String message) {
        super(message);
    }
}
