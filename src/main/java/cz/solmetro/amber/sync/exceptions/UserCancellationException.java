/*
 * Ends a synchronization the user cancelled; it extends Exception directly, so it is neither fatal
 * nor a server exception.
 */
package cz.solmetro.amber.sync.exceptions;

public class UserCancellationException extends Exception {
	public UserCancellationException() {
		super("Synchronization cancelled by user");
	}
}
