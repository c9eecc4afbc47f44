/*
 * Two modes in which a SKU list can be ordered.
 */
package cz.solmetro.sfa.filters;

public enum SkuSortingMode {
    POSITION,
    ORDER_OF_INSPECTION
}
