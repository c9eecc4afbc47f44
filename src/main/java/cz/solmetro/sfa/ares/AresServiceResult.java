package cz.solmetro.sfa.ares;

import androidx.fragment.app.DialogFragment;

import java.io.Serializable;

/**
 * Final outcome of one {@link AresService} lookup, sent in {@link AresServiceDetails}.
 */
public abstract class AresServiceResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * @return the dialog that shows this result
	 */
	public abstract DialogFragment createDialog();
}
