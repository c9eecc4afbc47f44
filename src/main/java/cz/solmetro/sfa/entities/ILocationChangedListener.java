package cz.solmetro.sfa.entities;

import android.location.Location;

/**
 * Told of the device's new location.
 */
public interface ILocationChangedListener {
	void onLocationChange(Location location);
}
