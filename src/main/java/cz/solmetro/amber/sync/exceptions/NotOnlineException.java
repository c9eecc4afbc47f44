/*
 * A fatal synchronization error raised when there is no internet connection.
 */
package cz.solmetro.amber.sync.exceptions;

public class NotOnlineException extends SyncFatalException {
	public NotOnlineException() {
		super("No internet connection");
	}
}
