package cz.solmetro.sfa.ui.businesscase;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.value.Cached;
import cz.solmetro.sfa.R;

/**
 * The control with an add button floating over its bottom end corner; the state shows or hides
 * the button.
 */
final class AddNewEntityControl implements Control {
	private final Control origin;
	private final Value<ControlState> state;
	private final Value<FrameLayout> view;
	private ImageButton button;

	public AddNewEntityControl(Value<? extends Activity> activity, Control origin, Procedure<Void> add) {
		this(activity, origin, ControlState.Enabled::new, add);
	}

	public AddNewEntityControl(Value<? extends Activity> activity, Control origin, Value<ControlState> state, Procedure<Void> add) {
		this.origin = origin;
		this.state = state;
		this.view = new Cached<>(() -> {
			FrameLayout frame = new FrameLayout(activity.value());
			frame.addView(origin.view(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			button = new ImageButton(activity.value());
			button.setImageResource(android.R.drawable.ic_input_add);
			button.setContentDescription(activity.value().getString(R.string.add));
			button.setOnClickListener(v -> {
				try {
					add.execute(null);
				} catch (Exception e) {
					LogMessage.logException(e);
				}
			});
			int margin = ScreenUtils.dpToPixels(activity.value(), 16);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
			params.setMargins(margin, margin, margin, margin);
			frame.addView(button, params);
			return frame;
		});
	}

	@Override
	public void init() throws Exception {
		origin.init();
	}

	@Override
	public View view() throws Exception {
		return view.value();
	}

	@Override
	public void update() throws Exception {
		view.value();
		origin.update();
		state.value().apply(button);
	}

	@Override
	public void clear() throws Exception {
		origin.clear();
	}
}
