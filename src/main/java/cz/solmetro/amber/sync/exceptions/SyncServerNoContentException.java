/*
 * A server exception for HTTP status 204, an answer with no content.
 */
package cz.solmetro.amber.sync.exceptions;

public class SyncServerNoContentException extends SyncServerException {
	public SyncServerNoContentException() {
		super("No Content (204)", "");
	}
}
