/*
 * A server exception for HTTP status 404 that carries no server error text.
 */
package cz.solmetro.amber.sync.exceptions;

public class UrlNotFoundException extends SyncServerException {
	public UrlNotFoundException() {
		super("Not Found (404)", "");
	}
}
