/*
 * Collects the price, discount rate and customer and distributor numbers for one SKU while
 * catalogues are applied to it. Each value carries the priority of the catalogue that set it,
 * starting at Integer.MAX_VALUE. Price and discount also carry a Source, starting at DEFAULT. The
 * setters ending in IfNotNull replace a value and its priority only when the new value is not
 * null, and they compare no priorities themselves, so the order of calls decides which catalogue's
 * value remains.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.SfaDecimal;

import java.util.UUID;

/**
 * A customer's price, discount rate and customer / distributor numbers of one SKU in one unit,
 * each with the catalogue priority and source it came from.
 */
public class CustomerPriceFinderData {

	public enum Source {
		/** The SKU's own price, no catalogue. */
		DEFAULT,
		CUSTOMER_SCOPE,
		DISTRIBUTOR
	}

	private final UUID _skuId;
	/**
	 * Package-private, unlike the other fields, so code in this package can change price and
	 * discount without touching their priority or source.
	 */
	SfaDecimal _pricePerBasicUnit;
	SfaDecimal _discountRate;
	private String _customerNumber;
	private String _distributorNumber;
	/**
	 * Integer.MAX_VALUE stays in place until a catalogue priority is set for the value.
	 */
	private int _pricePriority = Integer.MAX_VALUE;
	private int _discountPriority = Integer.MAX_VALUE;
	private int _customerNumberPriority = Integer.MAX_VALUE;
	private int _distributorNumberPriority = Integer.MAX_VALUE;
	private Source _priceSource = Source.DEFAULT;
	private Source _discountSource = Source.DEFAULT;

	/**
	 * The SKU's own price per basic unit, no discount.
	 */
	public CustomerPriceFinderData(Sku sku) {
		// Passes empty strings, not null, for both numbers and a null discount rate, so a default
		// entry starts with non-null numbers and no discount.
		this(sku.getId(), sku.getPricePerBasicUnit(), null, "", "");
	}

	public CustomerPriceFinderData(UUID skuId, SfaDecimal pricePerBasicUnit, SfaDecimal discountRate, String customerNumber, String distributorNumber) {
		_skuId = skuId;
		_pricePerBasicUnit = pricePerBasicUnit;
		_discountRate = discountRate;
		_customerNumber = customerNumber;
		_distributorNumber = distributorNumber;
	}

	public UUID getSkuId() { return _skuId; }
	public SfaDecimal getPricePerUnit() { return _pricePerBasicUnit; }
	public SfaDecimal getDiscountRate() { return _discountRate; }
	public String getCustomerNumber() { return _customerNumber; }
	public String getDistributorNumber() { return _distributorNumber; }
	public int getPricePriority() { return _pricePriority; }
	public int getDiscountPriority() { return _discountPriority; }
	public int getCustomerNumberPriority() { return _customerNumberPriority; }
	public int getDistributorNumberPriority() { return _distributorNumberPriority; }
	public Source getPriceSource() { return _priceSource; }
	public Source getDiscountSource() { return _discountSource; }

	/**
	 * The priority of the catalogue all values came from.
	 */
	public void setCatalogPriority(int priority) {
		// Sets all four priorities at once but leaves both sources unchanged; setCatalogSource
		// sets those separately.
		_pricePriority = _discountPriority = _customerNumberPriority = _distributorNumberPriority = priority;
	}

	public void setCatalogSource(Source source) {
		// Only price and discount keep a source.
		_priceSource = _discountSource = source;
	}

	public void setPricePerBasicUnitIfNotNull(SfaDecimal price, Source source, int priority) {
		// A null price leaves the value, source and priority unchanged, so a catalogue without a
		// price does not clear a price set earlier.
		if (price == null)
			return;
		_pricePerBasicUnit = price;
		_priceSource = source;
		_pricePriority = priority;
	}

	public void setDiscountRateIfNotNull(SfaDecimal discountRate, Source source, int priority) {
		// Same rule as for the price: a null rate keeps the earlier rate, source and priority.
		if (discountRate == null)
			return;
		_discountRate = discountRate;
		_discountSource = source;
		_discountPriority = priority;
	}

	public void setCustomerNumberIfNotNull(String number, Source source, int priority) {
		// Only null is skipped, so an empty string does replace the number and its priority.
		if (number == null)
			return;
		_customerNumber = number;
		_customerNumberPriority = priority;
	}

	public void setDistributorNumberIfNotNull(String number, Source source, int priority) {
		// Only null is skipped, so an empty string does replace the distributor number and its
		// priority.
		if (number == null)
			return;
		_distributorNumber = number;
		_distributorNumberPriority = priority;
	}
}
