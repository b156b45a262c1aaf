/*
 * Checked exception that carries only a message, handed straight to Exception.
 */
package mifx.miui.telephony.exception;

public class IllegalDeviceException extends Exception {
    public IllegalDeviceException(String msg) {
        super(msg);
    }
}
