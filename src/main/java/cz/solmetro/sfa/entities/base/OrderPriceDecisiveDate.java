package cz.solmetro.sfa.entities.base;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Order;

import java.util.UUID;

/**
 * The day an order's prices are taken for: the day it was placed, today while it is not stored or
 * has no placement date.
 */
public class OrderPriceDecisiveDate implements Value<SfaDate> {
	private final UUID orderId;

	public OrderPriceDecisiveDate(UUID orderId) {
		this.orderId = orderId;
	}

	@Override
	public SfaDate value() {
		Order order = SfaApp.getInstance().getDao(Order.class).load(orderId);
		return order == null || order.getPlacementDate() == null ? SfaDate.getToday() : new SfaDate(order.getPlacementDate());
	}
}
