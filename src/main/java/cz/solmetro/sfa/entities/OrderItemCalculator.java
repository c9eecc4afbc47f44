package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.sfa.entities.base.SettingBase;
import cz.solmetro.sfa.utils.CalculatorUtils;

/// <summary>
/// Pomocná třída umožňující přepočítat cenu na základě všech zdrojů v rámci cenové politiky.
/// </summary>
public class OrderItemCalculator {

	/// <summary>
	/// Pomocná datová struktura udávající jednotlivé ceny a slevy pro položku.
	/// </summary>
	public static class OrderItemCalculatorData {
		/**
		 * A combined discount as a fraction, not a percentage.
		 */
		public SfaDecimal DiscountRateDivided;
		public SfaDecimal PricePerBasicUnitWithoutDiscount;
		public SfaDecimal PricePerBasicUnitWithDiscount;
	}

    /// <summary>
    /// Základní metoda pro výpočet cen pro zadaný obchodní případ.
    /// </summary>
    public static OrderItemCalculatorData calculatePrice(Sku sku,
                                                         CustomerPriceFinderData customerPriceFinderData,
                                                         PromoAction export_Promo_ActionCustomerOnScope,
                                                         SfaDecimal customerInvoiceDiscount_discount_rate) {

        /* Výsledek výpočtu. */
        OrderItemCalculatorData result = new OrderItemCalculatorData();

        /* Základní cena z cenové politiky zákazníka, jinak cena SKU. */
        SfaDecimal sku_price = sku.getPricePerBasicUnit();
        // When there is no finder data or no price in it, the SKU's own base price is used.
        SfaDecimal basePrice = (customerPriceFinderData != null) ? customerPriceFinderData._pricePerBasicUnit : null;
        result.PricePerBasicUnitWithoutDiscount = basePrice == null ? sku_price : basePrice;

        /* Sleva pro zakaznika. */
        SfaDecimal customerDiscountRate_discount_rate = customerPriceFinderData != null ? customerPriceFinderData._discountRate : null;

        //FUNKCIONALITA OBCHODNI AKCE.

        SfaDecimal actionDiscountRate_discount_rate = null;
        // Null means the SKU is not in the action. The action-level flag then decides, or true
        // when there is no action.
        Boolean useCustomerRabat = null;
        if (export_Promo_ActionCustomerOnScope != null && export_Promo_ActionCustomerOnScope.containsSku(sku)) {
            actionDiscountRate_discount_rate = export_Promo_ActionCustomerOnScope.getBySku(sku).getDiscountRate();
            useCustomerRabat = export_Promo_ActionCustomerOnScope.getBySku(sku).getUseCustomerInvoiceRabat();
            //Pokud akce pouziva zakladni cenu SKU.
            if (export_Promo_ActionCustomerOnScope.getUseSkuBasicPrice()) {
                result.PricePerBasicUnitWithoutDiscount = sku_price;
            }
            else if(export_Promo_ActionCustomerOnScope.getBySku(sku).getActionPrice() != null) {
                result.PricePerBasicUnitWithoutDiscount = export_Promo_ActionCustomerOnScope.getBySku(sku).getActionPrice();
            }
        }

        if (!Setting.getPromoModulEnabled()) {
            //Fakturacni rabat zakaznika se aplikuje jen pri vypnutem promo modulu.
            boolean applyCustomerDiscount;
            if (useCustomerRabat != null) applyCustomerDiscount = useCustomerRabat;
            else applyCustomerDiscount = export_Promo_ActionCustomerOnScope != null ? export_Promo_ActionCustomerOnScope.getUseCustomerInvoiceRabat() : true;
            if (applyCustomerDiscount) {
                // The invoice rate must be non-null here. It is folded into the base price before
                // the other discounts, so 100 with a rate of 5 gives 95.
                result.PricePerBasicUnitWithoutDiscount = result.PricePerBasicUnitWithoutDiscount.multiply(SfaDecimal.ONE.subtract(customerInvoiceDiscount_discount_rate.divide(100)));
            }
        }

        /* Výsledná sleva kombinuje slevu akce a slevu zákazníka. */

        result.DiscountRateDivided = SfaDecimal.ONE.subtract(SfaDecimal.ONE.subtract(CalculatorUtils.convertPercentageToDecimalRate(actionDiscountRate_discount_rate)).multiply(SfaDecimal.ONE.subtract(CalculatorUtils.convertPercentageToDecimalRate(customerDiscountRate_discount_rate)))).setScale(SettingBase.getRoundingDigits_Discount() + 2);
        // With no discount the price is returned unrounded. Otherwise it is rounded to the price
        // digits, so 95 with 0.19 gives 76.95.
        result.PricePerBasicUnitWithDiscount = result.DiscountRateDivided.equals(SfaDecimal.ZERO) ? result.PricePerBasicUnitWithoutDiscount : SfaDecimal.ONE.subtract(result.DiscountRateDivided).multiply(result.PricePerBasicUnitWithoutDiscount).setScale(SettingBase.getRoundingDigits_Price());
        return result;
    }
}
