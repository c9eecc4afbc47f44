/*
 * Wraps another Control so that each lifecycle call is logged under the tag DebugControl with a
 * start line, a finish line and the elapsed time. The constructor builds one timed wrapper per
 * call: LogProc for init, update and clear, and LogValue for view, which is also wrapped in
 * Cached. Each public method forwards to its wrapper, and the wrapper forwards to the wrapped
 * control. The one-argument constructor supplies a placeholder control whose view is a TextView
 * with fixed text and whose other calls do nothing.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.value.Cached;

import java.util.concurrent.TimeUnit;

@SuppressWarnings("WeakerAccess")
public final class DebugControl
		implements Control {

	private final Procedure<Void> init;
	private final Value<View> view;
	private final Procedure<Void> update;
	private final Procedure<Void> clear;

	/**
	 * Uses the class name as the log id, so each line reads "<class name> - <call> started".
	 */
	public DebugControl(Value<Context> context) {
		this(
			DebugControl.class.getName(),
			new Control() {
				@Override
				public void init()
						throws Exception {

				}

				@Override
				public View view()
						throws Exception {
					TextView view = new TextView(
						context.value()
					);
					view.setText(
						"Když už člověk jednou je, tak má koukat, aby byl." +
							" A když kouká, aby byl, a je, tak má být to, co je, a nemá být to, co není," +
							" jak tomu v mnoha případech je. - Jan Werich"
					);
					return view;
				}

				@Override
				public void update()
						throws Exception {

				}

				@Override
				public void clear()
						throws Exception {

				}
			}
		);
	}

	/**
	 * id prefixes every log line of this instance, and control receives calls only through the
	 * wrappers built here.
	 */
	public DebugControl(String id, Control control) {
		this.init = new LogProc(
			id,
			"init",
			nothing -> control.init()
		);
		this.view = new Cached<>(
			new LogValue(
				id,
				"init",
				control::view
			)
		);
		this.update = new LogProc(
			id,
			"update",
			nothing -> control.update()
		);
		this.clear = new LogProc(
			id,
			"clear",
			nothing -> control.clear()
		);
	}

	@Override
	public void init()
			throws Exception {
		// The procedures are typed on Void, so null is the only argument they can take.
		init.execute(null);
	}

	@Override
	public View view()
			throws Exception {
		return view.value();
	}

	@Override
	public void update()
			throws Exception {
		update.execute(null);
	}

	@Override
	public void clear()
			throws Exception {
		clear.execute(null);
	}

	//region Implementation

	private static final class LogProc
			implements Procedure<Void> {

		private final String id;
		private final String info;
		private final Procedure<Void> origin;

		private LogProc(String id, String info, Procedure<Void> origin) {
			this.id = id;
			this.info = info;
			this.origin = origin;
		}

		@Override
		public void execute(Void nothing)
				throws Exception {
			Log.d(
				"DebugControl",
				String.format(
					"%s - %s started",
					id,
					info
				)
			);
			// If origin throws, the exception propagates and no finished line is logged, so a
			// started line with no matching finished line marks a failed call.
			long initStart = System.nanoTime();
			origin.execute(nothing);
			long initEnd = System.nanoTime();
			// MILLISECONDS.convert truncates: a call lasting 1,999,999 ns is reported as 1 ms, and
			// anything under 1 ms is reported as 0.
			Log.d(
				"DebugControl",
				String.format(
					"%s - %s finished in: %s ms",
					id,
					info,
					TimeUnit.MILLISECONDS.convert(
						initEnd - initStart,
						TimeUnit.NANOSECONDS
					)
				)
			);
		}

	}

	private static final class LogValue
			implements Value<View> {

		private final String id;
		private final String info;
		private final Value<View> origin;

		private LogValue(String id, String info, Value<View> origin) {
			this.id = id;
			this.info = info;
			this.origin = origin;
		}

		/**
		 * Uses the same timing as LogProc, but returns the wrapped view unchanged.
		 */
		@Override
		public View value()
				throws Exception {
			Log.d(
				"DebugControl",
				String.format(
					"%s - %s started",
					id,
					info
				)
			);
			long initStart = System.nanoTime();
			View view = origin.value();
			long initEnd = System.nanoTime();
			Log.d(
				"DebugControl",
				String.format(
					"%s - %s finished in: %s ms",
					id,
					info,
					TimeUnit.MILLISECONDS.convert(
						initEnd - initStart,
						TimeUnit.NANOSECONDS
					)
				)
			);
			return view;
		}
	}

	//endregion

}
