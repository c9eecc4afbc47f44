/*
 * A checked exception carrying a message and, optionally, the cause it wraps.
 */
package cz.solmetro.amber.common;

public class SfaException extends Exception {
    private static final long serialVersionUID = 1L;

    public SfaException(String message) {
        super(message);
    }

    public SfaException(String message, Throwable cause) {
        super(message, cause);
    }
}
