package cz.solmetro.sfa.ares;

import java.io.Serializable;

/**
 * Sent by {@link AresService} under {@link AresService#EXTRA_DETAILS}: first an unfinished notice when a lookup
 * starts, then the finished one with its result.
 */
public class AresServiceDetails implements Serializable {

	private static final long serialVersionUID = 1L;
	private final boolean _finished;
	private final AresServiceResult _result;

	/**
	 * @param finished - false when the lookup has just started and has no result yet
	 */
	public AresServiceDetails(boolean finished) {
		_finished = finished;
		_result = null;
	}

	public AresServiceDetails(AresServiceResult result) {
		_finished = true;
		_result = result;
	}

	public boolean isFinished() {
		return _finished;
	}

	/**
	 * Hands a result, when there is one, to the listener with the dialog that shows it.
	 */
	public void processResult(AresResultListener listener) {
		if (_result != null) {
			listener.showDialog(_result, _result.createDialog());
		}
	}
}
