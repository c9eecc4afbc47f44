package cz.solmetro.amber.sync.utils;

/**
 * Answer of the server's sync queue check: the user's other synchronizations that the server has not finished yet.
 */
public class SyncQueueCheckResult {
	private int _pendingSessions;

	public int getPendingSessions() {
		return _pendingSessions;
	}

	public void setPendingSessions(int pendingSessions) {
		_pendingSessions = pendingSessions;
	}
}
