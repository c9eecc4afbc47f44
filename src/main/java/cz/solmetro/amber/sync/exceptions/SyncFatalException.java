package cz.solmetro.amber.sync.exceptions;

/**
 * Stops the whole synchronization; steps rethrow it instead of logging it.
 */
public class SyncFatalException extends Exception {
	public SyncFatalException() {
	}

	public SyncFatalException(String message) {
		super(message);
	}

	public SyncFatalException(Throwable cause) {
		super(cause);
	}
}
