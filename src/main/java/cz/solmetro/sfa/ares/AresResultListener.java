package cz.solmetro.sfa.ares;

import androidx.fragment.app.DialogFragment;

/**
 * A screen that shows the outcome of an {@link AresService} lookup; {@link AresServiceDetails#processResult} hands it
 * the result and the dialog made for it.
 */
public interface AresResultListener {
	void showDialog(AresServiceResult result, DialogFragment dialog);
}
