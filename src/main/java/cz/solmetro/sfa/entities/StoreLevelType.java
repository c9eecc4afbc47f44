package cz.solmetro.sfa.entities;

/**
 * Which stores the app keeps (setting StoreLevel): none, the user's store, or all of them.
 */
public enum StoreLevelType {
	NONE,
	STORE,
	ALL
}
