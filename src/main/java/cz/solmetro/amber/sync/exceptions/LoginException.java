/*
 * A fatal synchronization error for a rejected user name or password.
 */
package cz.solmetro.amber.sync.exceptions;

public class LoginException extends SyncFatalException {
	public LoginException() {
		super("Invalid user name or password");
	}
}
