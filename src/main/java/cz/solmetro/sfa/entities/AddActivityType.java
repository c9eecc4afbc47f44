package cz.solmetro.sfa.entities;

/**
 * The kinds of activity the add-activity flow offers.
 */
public enum AddActivityType {
	BUSINESS,
	NON_BUSINESS,
	ACQUISITION,
	TRIP_TEMPLATE
}
