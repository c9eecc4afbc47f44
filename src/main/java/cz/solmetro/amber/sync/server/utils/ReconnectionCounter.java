package cz.solmetro.amber.sync.server.utils;

import cz.solmetro.amber.sync.exceptions.ServerAvailabilityException;
import cz.solmetro.amber.sync.exceptions.SyncServerException;
import cz.solmetro.amber.sync.exceptions.SyncServerNoContentException;
import cz.solmetro.amber.sync.exceptions.UrlNotFoundException;

import java.io.IOException;

/**
 * Counts the connection attempts of one request. The first attempt has no pause; each retry waits the next
 * pause. Only failures of availability (unreachable server, timeout, server error) are retried.
 */
public class ReconnectionCounter {
	private final long[] _pauses;
	private int _attempt = 1;

	public ReconnectionCounter(long... pauses) {
		_pauses = pauses;
	}

	public int getConnectionAttempt() {
		return _attempt;
	}

	public long getPause() {
		return _attempt == 1 ? 0 : _pauses[_attempt - 2];
	}

	public void handleException(Exception e) throws Exception {
		boolean retryable = e instanceof ServerAvailabilityException || e instanceof IOException
				|| (e instanceof SyncServerException && !(e instanceof UrlNotFoundException) && !(e instanceof SyncServerNoContentException));
		if (!retryable || _attempt > _pauses.length) {
			throw e;
		}
		_attempt++;
	}
}
