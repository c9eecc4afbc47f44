package cz.solmetro.sfa.ares;

/**
 * State of {@link AresService}.
 */
public enum AresServiceState {
	STOPPED,
	RUNNING;

	public boolean isRunningState() {
		return this == RUNNING;
	}
}
