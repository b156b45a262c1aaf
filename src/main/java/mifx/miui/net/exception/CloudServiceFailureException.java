/*
 * Checked exception for a failed cloud service call, built from nothing, a message, a cause, or a
 * cause with an integer error code.
 */
package mifx.miui.net.exception;

public class CloudServiceFailureException extends Exception {
    /**
     * Stays 0 unless the cause-and-code constructor is used.
     */
    private int errorCode;

    public CloudServiceFailureException() {
    }

    public CloudServiceFailureException(String message) {
        super(message);
    }


    public CloudServiceFailureException(Throwable cause) {
        super(cause);
    }

    /**
     * No constructor takes a message and a code together, so setting a code requires a cause.
     */
    public CloudServiceFailureException(Throwable cause, int errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
