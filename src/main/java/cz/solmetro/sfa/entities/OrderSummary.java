/*
 * Immutable set of order totals, built by OrderItemCollection.getSummary from the active items. It
 * holds the unit counts, the undiscounted base price, both totals and the number of distinct SKUs.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.SfaDecimal;

/**
 * The totals of an order's active items.
 */
public class OrderSummary {
	private final SfaDecimal amountOfBasicUnits;
	private final SfaDecimal amountOfMinUnits;
	private final SfaDecimal basePrice;
	private final SfaDecimal totalPriceWithoutVat;
	private final SfaDecimal totalPriceWithVat;
	/**
	 * Counts distinct SKUs among the active items that have more than zero basic units, so a
	 * zero-amount line is left out.
	 */
	private final int uniqueSku;

	public OrderSummary(SfaDecimal amountOfBasicUnits, SfaDecimal amountOfMinUnits, SfaDecimal basePrice,
			SfaDecimal totalPriceWithoutVat, SfaDecimal totalPriceWithVat, int uniqueSku) {
		this.amountOfBasicUnits = amountOfBasicUnits;
		this.amountOfMinUnits = amountOfMinUnits;
		this.basePrice = basePrice;
		this.totalPriceWithoutVat = totalPriceWithoutVat;
		this.totalPriceWithVat = totalPriceWithVat;
		this.uniqueSku = uniqueSku;
	}

	public SfaDecimal getAmountOfBasicUnits() { return amountOfBasicUnits; }
	public SfaDecimal getAmountOfMinUnits() { return amountOfMinUnits; }
	/** The items' prices before discounts. */
	public SfaDecimal getBasePrice() { return basePrice; }
	public SfaDecimal getTotalPriceWithoutVat() { return totalPriceWithoutVat; }
	public SfaDecimal getTotalPriceWithVat() { return totalPriceWithVat; }
	public int getUniqueSku() { return uniqueSku; }
}
