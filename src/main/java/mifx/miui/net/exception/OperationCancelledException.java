/*
 * Checked exception with no fields of its own, optionally carrying a message.
 */
package mifx.miui.net.exception;

public class OperationCancelledException extends Exception {

    public OperationCancelledException() {
    }

    public OperationCancelledException(String message) {
        super(message);
    }
}
