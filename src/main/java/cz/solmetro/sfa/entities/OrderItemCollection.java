package cz.solmetro.sfa.entities;

import cz.solmetro.amber.collections.CollectionBase;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.EntityUtils;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.utils.EqualUtils;
import cz.solmetro.sfa.entities.base.OrderBase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The items of an order, all states; the active ones are kept apart until updateActiveItems.
 */
public class OrderItemCollection extends CollectionBase<OrderItem>
{
	private static final long serialVersionUID = 1L;

	private List<OrderItem> activeItems;

	public OrderItemCollection(List<OrderItem> items)
	{
		super(items);
		updateActiveItems();
	}

	public List<OrderItem> getItems()
	{
		return this;
	}

	public List<OrderItem> getActiveItems()
	{
		return activeItems;
	}

	public void updateActiveItems()
	{
		activeItems = new ArrayList<>();
		for (OrderItem item : this)
		{
			if (item.getState() == EntityState.Active)
				activeItems.add(item);
		}
	}

	/**
	 * The first active item of the SKU, or null.
	 */
	public OrderItem getBySku(UUID skuId)
	{
		for (OrderItem item : activeItems)
		{
			if (item.getSkuId().equals(skuId))
				return item;
		}
		return null;
	}

	/**
	 * Adds the SKU under the promo action at the price of the customer's price data, the action and
	 * the customer's invoice discount. An active item of the same SKU and action is left as it is
	 * (null is returned); a deleted one is made active with the new amount and prices.
	 */
	public OrderItem addItem(Sku sku, SfaDecimal amount, SkuPackage skuPackage, CustomerPriceFinderData priceData, OrderBase order, PromoAction promoAction)
	{
		OrderItem existing = order.getItemBySkuId(sku.getId(), promoAction);
		if (existing != null && existing.getState() == EntityState.Active)
			return null;

		OrderItem item = new OrderItem(order.getId(), sku, promoAction,
				OrderItemCalculator.calculatePrice(sku, priceData, promoAction, order.getCustomer().getInvoiceRabat()));
		if (existing != null)
		{
			item.setId(existing.getId());
			remove(existing);
		}
		item.setAmount(amount, skuPackage);
		add(item);
		updateActiveItems();
		return item;
	}

	/**
	 * Sets the amount and package of the SKU's first active item at its prices. Returns null when
	 * there is no such item, or nothing changes and no replace is forced.
	 */
	public OrderItem changeItem(UUID skuId, SfaDecimal amount, SkuPackage skuPackage, boolean forceReplace)
	{
		OrderItem item = getBySku(skuId);
		if (item == null)
			return null;
		if (!forceReplace && amount.equals(item.getAmount()) && EqualUtils.areEqual(EntityUtils.getNullableId(skuPackage), item.getPackageId()))
			return null;
		item.setAmount(amount, skuPackage);
		return item;
	}

	public OrderSummary getSummary()
	{
		SfaDecimal basicUnits = SfaDecimal.ZERO;
		SfaDecimal minUnits = SfaDecimal.ZERO;
		SfaDecimal basePrice = SfaDecimal.ZERO;
		SfaDecimal withoutVat = SfaDecimal.ZERO;
		SfaDecimal withVat = SfaDecimal.ZERO;
		Set<UUID> skus = new HashSet<>();
		for (OrderItem item : activeItems)
		{
			basicUnits = basicUnits.add(item.getAmountOfBasicUnits());
			if (item.getAmountOfMinUnits() != null)
				minUnits = minUnits.add(item.getAmountOfMinUnits());
			basePrice = basePrice.add(item.getBasePrice());
			withoutVat = withoutVat.add(item.getTotalPriceWithoutVat());
			withVat = withVat.add(item.getTotalPriceWithVat());
			if (item.getAmountOfBasicUnits().moreThan(SfaDecimal.ZERO))
				skus.add(item.getSkuId());
		}
		return new OrderSummary(basicUnits, minUnits, basePrice, withoutVat, withVat, skus.size());
	}
}
