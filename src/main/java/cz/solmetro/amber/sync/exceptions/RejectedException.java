/*
 * A fatal synchronization error whose message gives the reason for the rejection.
 */
package cz.solmetro.amber.sync.exceptions;

public class RejectedException extends SyncFatalException {
	public RejectedException(String message) {
		super(message);
	}
}
