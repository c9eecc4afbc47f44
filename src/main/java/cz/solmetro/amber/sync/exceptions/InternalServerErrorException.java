/*
 * A server exception for HTTP status 500 that carries no server error text.
 */
package cz.solmetro.amber.sync.exceptions;

public class InternalServerErrorException extends SyncServerException {
	public InternalServerErrorException() {
		super("Internal Server Error (500)", "");
	}
}
