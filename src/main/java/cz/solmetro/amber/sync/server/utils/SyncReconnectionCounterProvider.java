package cz.solmetro.amber.sync.server.utils;

/**
 * Counters for the synchronization: a failed request is tried again after 2, 5 and 10 seconds.
 */
public class SyncReconnectionCounterProvider extends ReconnectionCounterProvider {
	@Override
	public ReconnectionCounter createInstance() {
		return new ReconnectionCounter(2000, 5000, 10000);
	}
}
