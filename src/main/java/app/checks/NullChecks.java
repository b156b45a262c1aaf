/*
 * Returns the reference unchanged; a null reference throws NullPointerException whose message is
 * String.valueOf(errorMessage).
 */
package app.checks;

public final class NullChecks {
    private NullChecks() {
    }

    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if(reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }
}
