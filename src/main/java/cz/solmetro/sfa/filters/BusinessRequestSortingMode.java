package cz.solmetro.sfa.filters;

/**
 * Order of the business-request list.
 */
public enum BusinessRequestSortingMode {
	BY_NEXT_ACTIVITY
}
