package mifx.miui.net.exception;

/**
 * An HTTP error status from a cloud server. Unchecked: it is thrown from request code that
 * declares no checked exception for it and caught around the calls that reach it.
 */
public class MiCloudServerException extends RuntimeException {
    public final int statusCode;

    public MiCloudServerException(int statusCode) {
        super("cloud server status " + statusCode);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Whether the status is a client or server error, 4xx or 5xx.
     */
    public static boolean isMiCloudServerException(int statusCode) {
        return statusCode >= 400 && statusCode < 600;
    }
}
