/*
 * A fatal synchronization error that wraps the exception raised for an invalid server URL.
 */
package cz.solmetro.amber.sync.exceptions;

public class InvalidServerURLException extends SyncFatalException {
	public InvalidServerURLException(Exception cause) {
		super(cause);
	}
}
