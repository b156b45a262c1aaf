package mifx.miui.net.exception;

/**
 * The cloud rejected a request's parameters.
 */
public class MiCloudParameterError extends Exception {
    public MiCloudParameterError(String message) {
        super(message);
    }
}
