package cz.solmetro.amber.sync.server.utils;

/**
 * Gives each request its own counter; this one makes a single attempt.
 */
public class ReconnectionCounterProvider {
	public ReconnectionCounter createInstance() {
		return new ReconnectionCounter();
	}
}
