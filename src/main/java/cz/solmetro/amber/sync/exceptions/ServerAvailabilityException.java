/*
 * A fatal synchronization error that wraps the cause of the server being unavailable.
 */
package cz.solmetro.amber.sync.exceptions;

public class ServerAvailabilityException extends SyncFatalException {
	public ServerAvailabilityException(Exception cause) {
		super(cause);
	}
}
