/*
 * Keeps an Intent passed in at construction. The nested New class is an Intent that opens
 * SettingsActivity.
 */
package cz.solmetro.sfa.ui.settings;

import android.content.Context;
import android.content.Intent;

public class DiagnosticsIntent {
	private Intent origin;

	DiagnosticsIntent(Intent origin) {
		this.origin = origin;
	}

	public static class New extends Intent {
		public New(Context context){
			super(context, SettingsActivity.class);

		}
	}
}
