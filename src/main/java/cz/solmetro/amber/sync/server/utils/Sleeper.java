package cz.solmetro.amber.sync.server.utils;

/**
 * Waits between connection attempts.
 */
public class Sleeper {
	public void sleep(long ms) throws InterruptedException {
		if (ms > 0) {
			Thread.sleep(ms);
		}
	}
}
