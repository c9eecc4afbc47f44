package cz.solmetro.sfa.ares;

import androidx.fragment.app.DialogFragment;

/**
 * A lookup that found the subject; {@link AresSubjectDialog} offers its data for the customer.
 */
public class AresServiceSuccessResult extends AresServiceResult {

	private static final long serialVersionUID = 1L;
	private final AresSubject _aresSubject;

	public AresServiceSuccessResult(AresSubject aresSubject) {
		_aresSubject = aresSubject;
	}

	@Override
	public DialogFragment createDialog() {
		return AresSubjectDialog.newInstance(_aresSubject);
	}
}
