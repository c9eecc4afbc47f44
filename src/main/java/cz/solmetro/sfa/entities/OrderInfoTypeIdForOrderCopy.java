package cz.solmetro.sfa.entities;

import cz.solmetro.amber.Value;
import cz.solmetro.sfa.SfaApp;

import java.util.UUID;

/**
 * The info type of a copy of an order: the one the org unit setting OrderInfoTypeForOrderCopy names
 * for the source order's area, else the source order's own.
 */
public class OrderInfoTypeIdForOrderCopy implements Value<UUID> {
	private final Value<UUID> orderId;
	private final Value<UUID> areaId;

	public OrderInfoTypeIdForOrderCopy(Value<UUID> orderId, Value<UUID> areaId) {
		this.orderId = orderId;
		this.areaId = areaId;
	}

	@Override
	public UUID value() throws Exception {
		UUID byArea = OrgUnitSettings.getOrderInfoTypeIdForOrderCopy(areaId.value());
		if (byArea != null)
			return byArea;
		Order order = SfaApp.getInstance().getDao(Order.class).load(orderId.value());
		return order == null ? null : order.getInfoTypeId();
	}
}
