package cz.solmetro.sfa.entities;

import cz.solmetro.amber.Chest;

import java.util.UUID;

/**
 * The MapMarkerHue the application put into its chest, else the fallback.
 */
public class ChestMapMarkerHue implements MapMarkerHue {
	private final Chest chest;
	private final MapMarkerHue fallback;

	public ChestMapMarkerHue(Chest chest, MapMarkerHue fallback) {
		this.chest = chest;
		this.fallback = fallback;
	}

	@Override
	public float hue(UUID customerId) {
		MapMarkerHue hue = chest.get(MapMarkerHue.class);
		return (hue != null ? hue : fallback).hue(customerId);
	}
}
