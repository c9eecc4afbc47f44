/*
 * Shows three yes/no lines about location tracking: the allowed and active flags from
 * SfaPreferences, and whether the GPS provider is enabled. The text is rebuilt in onResume rather
 * than onCreate, so changes made in system settings appear when the user comes back.
 */
package cz.solmetro.sfa.ui.settings;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cz.solmetro.sfa.R;
import cz.solmetro.sfa.common.SfaPreferences;

/**
 * Shows the state of location tracking: allowed by the user, running, and the GPS provider.
 */
public class LocationTrackingInfo extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_tracking_info);
		setTitle(R.string.settings_location_info);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The LocationManager is queried on every resume, so the GPS line reflects the current
		// provider state.
		LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		((TextView)findViewById(R.id.txtLocationInfo)).setText(
				getString(R.string.settings_location_tracking_allowed, yesNo(SfaPreferences.getLocationTrackingAllowed())) + "\n"
				+ getString(R.string.settings_location_tracking_active, yesNo(SfaPreferences.getLocationTrackingIsActive())) + "\n"
				+ getString(R.string.settings_location_tracking_gps, yesNo(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))));
	}

	/**
	 * Maps a flag to the localized yes or no string used in all three lines.
	 */
	private String yesNo(boolean value) {
		return getString(value ? R.string.settings_yes : R.string.settings_no);
	}
}
