package mifx.miui.net.exception;

/**
 * An HTTP error status from the rich media server, handed on to the sync code as a checked
 * exception.
 */
public class MiCloudRichMediaServerException extends Exception {
    public final int statusCode;

    public MiCloudRichMediaServerException(int statusCode) {
        super("rich media server status " + statusCode);
        this.statusCode = statusCode;
    }
}
