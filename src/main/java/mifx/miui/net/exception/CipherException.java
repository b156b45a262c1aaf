package mifx.miui.net.exception;

/**
 * A request or reply could not be encrypted, decrypted or signed.
 */
public class CipherException extends Exception {
    public CipherException(String message) {
        super(message);
    }
}
