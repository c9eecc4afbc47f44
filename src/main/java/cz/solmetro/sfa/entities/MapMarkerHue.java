package cz.solmetro.sfa.entities;

import java.util.UUID;

/**
 * The hue (0 to 360) of a customer's map marker.
 */
public interface MapMarkerHue {
	float hue(UUID customerId);
}
