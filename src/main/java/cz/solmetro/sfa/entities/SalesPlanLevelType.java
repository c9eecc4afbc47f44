package cz.solmetro.sfa.entities;

/**
 * The level the sales plan is kept at, named by the setting SalesPlanLevel.
 */
public enum SalesPlanLevelType {
	None,
	CustomerLevel,
	SkuLevel
}
