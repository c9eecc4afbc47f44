package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.SfaDecimal;

import java.util.UUID;

/**
 * An item of a document with SKU items (e.g. an order item): amount, unit, promo action, prices.
 */
public interface ISkuSelectableItem {
	UUID getSkuId();

	UUID getPromoActionId();

	PromoAction getPromoAction();

	SfaDecimal getAmount();

	SkuPackageUnit getSkuPackageUnit();

	SfaDecimal getAmountOfBasicUnits();

	SfaDecimal getBasePricePerBasicUnit();

	SfaDecimal getPricePerBasicUnit();

	SfaDecimal getTotalPriceWithoutVat();

	/**
	 * The discount off the base price in percent.
	 */
	SfaDecimal calcCustomDiscountRate();
}
