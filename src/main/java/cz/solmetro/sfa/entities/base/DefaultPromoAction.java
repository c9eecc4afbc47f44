/*
 * Turns the text of the OrderItemDefaultPromoAction setting into an enum constant by matching the
 * constant names without regard to case.
 */
package cz.solmetro.sfa.entities.base;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.SettingCore;

/**
 * The setting OrderItemDefaultPromoAction; NONE when missing or unknown.
 */
public class DefaultPromoAction implements Value<OrderItemDefaultPromoAction> {
	public static final String CODE = "OrderItemDefaultPromoAction";

	@Override
	public OrderItemDefaultPromoAction value() {
		String value = SettingCore.getValue(CODE);
		for (OrderItemDefaultPromoAction action : OrderItemDefaultPromoAction.values()) {
			// equalsIgnoreCase returns false for null, so a missing setting also falls through to
			// NONE; a value such as "best_price" matches BEST_PRICE.
			if (action.name().equalsIgnoreCase(value))
				return action;
		}
		return OrderItemDefaultPromoAction.NONE;
	}
}
