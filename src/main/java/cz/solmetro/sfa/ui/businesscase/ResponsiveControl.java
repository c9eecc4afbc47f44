/*
 * Makes the wrapped control's view respond to taps by running an action.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.view.View;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.common.ControlWrap;

/**
 * The control, which runs the action when tapped (e.g. opens the dialog that edits its fields).
 */
final class ResponsiveControl extends ControlWrap {
	private final Control origin;
	private final Procedure<Void> action;

	public ResponsiveControl(Control origin, Procedure<Void> action) {
		super(origin);
		this.origin = origin;
		this.action = action;
	}

	@Override
	public View view() throws Exception {
		View view = origin.view();
		// Clickable is set explicitly, so a view that was not clickable still takes taps.
		view.setClickable(true);
		view.setOnClickListener(v -> {
			try {
				action.execute(null);
			} catch (Exception e) {
				// OnClickListener cannot throw checked exceptions, so a failing action is logged,
				// and the tap ends without an error reaching the UI.
				LogMessage.logException(e);
			}
		});
		return view;
	}
}
