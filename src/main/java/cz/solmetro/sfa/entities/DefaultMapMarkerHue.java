package cz.solmetro.sfa.entities;

import java.util.UUID;

/**
 * A hue taken from the customer id, so a customer keeps its hue.
 */
public class DefaultMapMarkerHue implements MapMarkerHue {
	@Override
	public float hue(UUID customerId) {
		return Math.floorMod(customerId.hashCode(), 360);
	}
}
