/*
 * Lays out fields as a three-column GridLayout with one row per field: a caption, a fixed-width
 * spacer, then the value view. The grid is built inside a Cached value, which both view() and
 * update() read. init, update and clear forward to every field in iteration order. After that,
 * update hides a row's spacer only when the row's caption and value are both GONE. The fields
 * iterable is walked in several methods, so it must yield the same fields in the same order each
 * time.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.Space;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.value.Cached;

public class FieldsControl
		implements Control {

	private final Value<Context> context;
	private final Iterable<Field> fields;
	private final Value<GridLayout.LayoutParams> captionLayoutParams;
	private final Value<GridLayout.LayoutParams> dividerLayoutParams;
	private final Value<GridLayout.LayoutParams> valueLayoutParams;
	private final Value<ViewGroup> view;

	public FieldsControl(Value<Context> context, Field... fields) {
		this(
			context,
			new IterableOf<>(fields)
		);
	}

	/**
	 * Default widths: the caption and value columns have width 0 with weights 0.2 and 0.3, so
	 * leftover width is split 2 to 3. The spacer is 8 dp wide.
	 */
	public FieldsControl(Value<Context> context, Iterable<Field> fields) {
		this(
			context,
			fields,
			new StandardCaptionLayoutParams(),
			new StandardDividerLayoutParams(context),
			new StandardValueLayoutParams()
		);
	}

	public FieldsControl(
		Value<Context> context,
		Iterable<Field> fields,
		Value<GridLayout.LayoutParams> captionLayoutParams,
		Value<GridLayout.LayoutParams> dividerLayoutParams,
		Value<GridLayout.LayoutParams> valueLayoutParams
	) {
		this.context = context;
		this.fields = fields;
		this.captionLayoutParams = captionLayoutParams;
		this.dividerLayoutParams = dividerLayoutParams;
		this.valueLayoutParams = valueLayoutParams;
		this.view = new Cached<>(
			() -> {
				GridLayout view = new GridLayout(FieldsControl.this.context.value());
				view.setPadding(
					ScreenUtils.dpToPixels(
						FieldsControl.this.context.value(),
						8
					),
					0,
					ScreenUtils.dpToPixels(
						FieldsControl.this.context.value(),
						8
					),
					0
				);
				// Three columns with auto-placed children means every three consecutive addView
				// calls fill one row, and update relies on this grouping.
				view.setColumnCount(3);
				for (Field field : FieldsControl.this.fields) {
					// Each child asks its Value for layout params. The standard Values return a
					// new instance per call, so no two children share a params object.
					view.addView(
						field.caption(),
						FieldsControl.this.captionLayoutParams.value()
					);
					view.addView(
						new Space(view.getContext()),
						FieldsControl.this.dividerLayoutParams.value()
					);
					view.addView(
						field.value(),
						FieldsControl.this.valueLayoutParams.value()
					);
				}
				return view;
			}
		);
	}

	@Override
	public void init()
			throws Exception {
		for (Field field : fields) {
			field.init();
		}
	}

	@Override
	public View view()
			throws Exception {
		return view.value();
	}

	@Override
	public void update()
			throws Exception {
		for (Field field : fields) {
			field.update();
		}
		ViewGroup view = this.view.value();
		// With two fields the children are 0 to 5. The check fires at n = 2 and n = 5 and sets
		// children 1 and 4 from their neighbours 0 and 2, and 3 and 5.
		for (int n = 0; n < view.getChildCount(); n++) {
			if (((n + 1) % 3) == 0) {
				// the middle child is hidden only when both of its neighbours are gone
				View label = view.getChildAt(n - 1);
				int state = (view.getChildAt(n - 2).getVisibility() == View.GONE
					&& view.getChildAt(n).getVisibility() == View.GONE) ? View.GONE : View.VISIBLE;
				label.setVisibility(state);
			}
		}
	}

	@Override
	public void clear()
			throws Exception {
		for (Field field : fields) {
			field.clear();
		}
	}

	//region Implementation

	@SuppressWarnings("RedundantThrows")
	static final class StandardCaptionLayoutParams
			implements Value<GridLayout.LayoutParams> {

		@Override
		public GridLayout.LayoutParams value()
				throws Exception {
			// Integer.MIN_VALUE is GridLayout.UNDEFINED, so the row and column are left to
			// automatic placement and only the column weight is set.
			GridLayout.LayoutParams layout = new GridLayout.LayoutParams(
				GridLayout.spec(Integer.MIN_VALUE),
				GridLayout.spec(
					Integer.MIN_VALUE,
					0.2f)
			);
			layout.width = 0;
			layout.setGravity(Gravity.FILL_HORIZONTAL | Gravity.CENTER_VERTICAL);
			return layout;
		}

	}

	@SuppressWarnings("RedundantThrows")
	static final class StandardDividerLayoutParams
			implements Value<GridLayout.LayoutParams> {

		private final Value<Context> context;

		StandardDividerLayoutParams(Value<Context> context) {
			this.context = context;
		}

		@Override
		public GridLayout.LayoutParams value()
				throws Exception {
			// Default params carry no weight, so this column keeps its fixed 8 dp width.
			GridLayout.LayoutParams layout = new GridLayout.LayoutParams();
			layout.width = ScreenUtils.dpToPixels(
				context.value(),
				8
			);
			layout.setGravity(Gravity.FILL_HORIZONTAL | Gravity.CENTER_VERTICAL);
			return layout;
		}

	}

	@SuppressWarnings("RedundantThrows")
	static final class StandardValueLayoutParams
			implements Value<GridLayout.LayoutParams> {

		@Override
		public GridLayout.LayoutParams value()
				throws Exception {
			GridLayout.LayoutParams layout = new GridLayout.LayoutParams(
				GridLayout.spec(Integer.MIN_VALUE),
				GridLayout.spec(
					Integer.MIN_VALUE,
					0.3f
				)
			);
			layout.width = 0;
			layout.setGravity(Gravity.FILL_HORIZONTAL | Gravity.CENTER_VERTICAL);
			return layout;
		}

	}

	//endregion

}
