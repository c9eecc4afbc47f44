package cz.solmetro.amber.sync.exceptions;

/**
 * An unexpected HTTP answer of the sync server; the reconnection counter may retry it.
 */
public class SyncServerException extends Exception {
	public SyncServerException(String message, String errorMessage) {
		super(errorMessage == null || errorMessage.isEmpty() ? message : message + ": " + errorMessage);
	}
}
