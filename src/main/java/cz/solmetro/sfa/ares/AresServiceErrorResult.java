package cz.solmetro.sfa.ares;

import androidx.fragment.app.DialogFragment;

import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.ui.dialogs.InformationDialog;

/**
 * A lookup that ended in an error; the message is shown in an information dialog.
 */
public class AresServiceErrorResult extends AresServiceResult {

	private static final long serialVersionUID = 1L;
	private final String _message;

	public AresServiceErrorResult(int messageResId) {
		this(SfaApp.getInstance().getString(messageResId));
	}

	public AresServiceErrorResult(String message) {
		_message = message;
	}

	@Override
	public DialogFragment createDialog() {
		return InformationDialog.newInstance(SfaApp.getInstance().getString(R.string.ares_load_data_error_title), _message, null);
	}
}
