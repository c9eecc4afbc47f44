/*
 * One order line, persisted in tblOrderItem and uploaded to the server. The constructor takes the
 * SKU's VAT rate and the calculated prices. setAmount must come after that, since it fixes the
 * package, converts the amount to basic and smallest units through the SKU's package hierarchy,
 * and derives both totals from the discounted price. Setters hand the old and new value to
 * requestUpload before overwriting the field. updateFromJson replaces every column from server
 * data and clears the changed flag, as finishUpload does after a send.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;

import flexjson.JSON;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A SKU in an order: an amount in a package, the prices per basic unit before and after discounts
 * (optionally under a promo action) and the totals.
 */
@DatabaseTable(tableName = "tblOrderItem")
public class OrderItem extends UploadableEntity implements ISkuSelectableItem
{
	private static final long serialVersionUID = 1L;

	@DatabaseField(canBeNull = false, columnName = "order_id", index = true)
	private UUID _orderId;
	@DatabaseField(canBeNull = false, columnName = "sku_id")
	private UUID _skuId;
	@DatabaseField(canBeNull = true, columnName = "package_id")
	private UUID _packageId;
	@DatabaseField(canBeNull = true, columnName = "promo_action_id")
	private UUID _promoActionId;
	/**
	 * In the unit of the package in _packageId, or in basic units when there is no package.
	 */
	@DatabaseField(canBeNull = false, columnName = "amount", persisterClass = SfaDecimalType.class)
	private SfaDecimal _amount;
	@DatabaseField(canBeNull = false, columnName = "amount_of_basic_units", persisterClass = SfaDecimalType.class)
	private SfaDecimal _amountOfBasicUnits;
	/**
	 * Nullable because JSON may omit it; setAmount always fills it.
	 */
	@DatabaseField(canBeNull = true, columnName = "amount_of_min_units", persisterClass = SfaDecimalType.class)
	private SfaDecimal _amountOfMinUnits;
	/**
	 * Undiscounted price per basic unit; the base for calcCustomDiscountRate and getBasePrice.
	 */
	@DatabaseField(canBeNull = false, columnName = "base_price_per_basic_unit", persisterClass = SfaDecimalType.class)
	private SfaDecimal _basePricePerBasicUnit;
	@DatabaseField(canBeNull = false, columnName = "price_per_basic_unit", persisterClass = SfaDecimalType.class)
	private SfaDecimal _pricePerBasicUnit;
	/**
	 * A percent, e.g. 21; null counts as zero when the total with VAT is computed.
	 */
	@DatabaseField(canBeNull = true, columnName = "vat_rate", persisterClass = SfaDecimalType.class)
	private SfaDecimal _vatRate;
	/**
	 * Rounded to the price digits of Setting, and recomputed only by setAmount.
	 */
	@DatabaseField(canBeNull = false, columnName = "total_price_without_vat", persisterClass = SfaDecimalType.class)
	private SfaDecimal _totalPriceWithoutVat;
	@DatabaseField(canBeNull = false, columnName = "total_price_with_vat", persisterClass = SfaDecimalType.class)
	private SfaDecimal _totalPriceWithVat;
	@DatabaseField(canBeNull = false, columnName = "state", persisterClass = SfaEnumType.class)
	private EntityState _state = EntityState.Active;

	public OrderItem()
	{
	}

	/**
	 * A new item of the SKU with the prices of the calculation; amounts are set by setAmount.
	 */
	public OrderItem(UUID orderId, Sku sku, PromoAction promoAction, OrderItemCalculator.OrderItemCalculatorData prices)
	{
		_orderId = orderId;
		_skuId = sku.getId();
		_promoActionId = getNullableId(promoAction);
		_vatRate = sku.getVatRate();
		// Missing prices become zero, so setAmount and calcCustomDiscountRate never multiply or
		// compare null.
		_basePricePerBasicUnit = prices.PricePerBasicUnitWithoutDiscount == null ? SfaDecimal.ZERO : prices.PricePerBasicUnitWithoutDiscount;
		_pricePerBasicUnit = prices.PricePerBasicUnitWithDiscount == null ? SfaDecimal.ZERO : prices.PricePerBasicUnitWithDiscount;
		// Amounts and totals are still unset here; setAmount has to follow before the item is
		// usable.
		requestUpload();
	}

	@JSON(include = true)
	public UUID getOrderId() { return _orderId; }

	public void setOrderId(UUID orderId)
	{
		// The old value is passed before the field is overwritten, so the two can be compared.
		requestUpload(_orderId, orderId);
		_orderId = orderId;
	}

	@Override
	@JSON(include = true)
	public UUID getSkuId() { return _skuId; }

	/**
	 * Each call goes to the DAO; nothing is cached on the item.
	 */
	@JSON(include = false)
	public Sku getSku() { return getDao(Sku.class).load(_skuId); }

	@JSON(include = true)
	public UUID getPackageId() { return _packageId; }

	@JSON(include = false)
	public SkuPackage getPackage() { return _packageId == null ? null : getDao(SkuPackage.class).load(_packageId); }

	/**
	 * The unit of the package, the SKU's basic unit without one.
	 */
	@Override
	@JSON(include = false)
	public SkuPackageUnit getSkuPackageUnit()
	{
		SkuPackage skuPackage = getPackage();
		// Falls back to the SKU's basic unit, which matches setAmount treating a package-less
		// amount as basic units.
		return skuPackage == null ? getSku().getBasicUnit() : skuPackage.getUnit();
	}

	@Override
	@JSON(include = true)
	public UUID getPromoActionId() { return _promoActionId; }

	@Override
	@JSON(include = false)
	public PromoAction getPromoAction() { return _promoActionId == null ? null : getDao(PromoAction.class).load(_promoActionId); }

	@Override
	@JSON(include = true)
	public SfaDecimal getAmount() { return _amount; }

	@Override
	@JSON(include = true)
	public SfaDecimal getAmountOfBasicUnits() { return _amountOfBasicUnits; }

	@JSON(include = true)
	public SfaDecimal getAmountOfMinUnits() { return _amountOfMinUnits; }

	@Override
	@JSON(include = true)
	public SfaDecimal getBasePricePerBasicUnit() { return _basePricePerBasicUnit; }

	@Override
	@JSON(include = true)
	public SfaDecimal getPricePerBasicUnit() { return _pricePerBasicUnit; }

	@Override
	@JSON(include = true)
	public SfaDecimal getTotalPriceWithoutVat() { return _totalPriceWithoutVat; }

	@JSON(include = true)
	public SfaDecimal getTotalPriceWithVat() { return _totalPriceWithVat; }

	@JSON(include = true)
	public EntityState getState() { return _state; }

	public void setState(EntityState state)
	{
		requestUpload(_state, state);
		_state = state;
	}

	/**
	 * Sets the amount in the package (basic units without one) and recomputes the amounts of basic
	 * and smallest units and the totals: 2 cartons of 6 packs of 4 pieces, priced 10 a piece, give
	 * 48 pieces and 480 without VAT.
	 */
	public void setAmount(SfaDecimal amount, SkuPackage skuPackage)
	{
		// Both requests run before the fields change, because they compare against the current
		// values.
		requestUpload(_amount, amount);
		requestUpload(_packageId, getNullableId(skuPackage));
		_amount = amount;
		_packageId = getNullableId(skuPackage);
		// Without a package the amount is already in basic units and is also taken as the
		// smallest-unit count.
		if (skuPackage == null)
		{
			_amountOfBasicUnits = amount;
			_amountOfMinUnits = amount;
		}
		else
		{
			SkuPackageHierarchy hierarchy = SkuPackageHierarchy.createFor(getSku());
			SkuPackageUnit basicUnit = getSku().getBasicUnit();
			// A SKU without a basic unit keeps the amount as is; otherwise the hierarchy gives the
			// basic units in one package, e.g. a carton of 6 packs of 4 pieces counts 24.
			_amountOfBasicUnits = basicUnit == null ? amount : amount.multiply(hierarchy.getCountOf(skuPackage, basicUnit));
			_amountOfMinUnits = amount.multiply(hierarchy.getMinUnitCountOf(skuPackage));
		}
		// Uses the discounted price, so any promo or customer discount reaches the totals: 10 per
		// piece times 48 pieces gives 480.
		_totalPriceWithoutVat = _pricePerBasicUnit.multiply(_amountOfBasicUnits).setScale(Setting.getRoundingDigits_Price());
		SfaDecimal vat = _vatRate == null ? SfaDecimal.ZERO : _vatRate;
		// The VAT rate is a percent: at 21, 480 times 1.21 gives 580.80, then rounded to the price
		// digits.
		_totalPriceWithVat = _totalPriceWithoutVat.multiply(SfaDecimal.ONE.add(vat.divide(100))).setScale(Setting.getRoundingDigits_Price());
	}

	/**
	 * The price before discounts times the basic units.
	 */
	public SfaDecimal getBasePrice()
	{
		// Unlike the totals, this is not rounded; OrderItemCollection sums it into the summary's
		// base price.
		return _basePricePerBasicUnit.multiply(_amountOfBasicUnits);
	}

	@Override
	public SfaDecimal calcCustomDiscountRate()
	{
		// A zero base price would mean dividing by zero, so the item reports no discount instead.
		if (_basePricePerBasicUnit.isZero())
			return SfaDecimal.ZERO;
		// Discount in percent: a base of 100 and a price of 80 give (1 - 0.8) * 100 = 20; a price
		// above the base gives a negative rate.
		return SfaDecimal.ONE.subtract(_pricePerBasicUnit.divide(_basePricePerBasicUnit)).multiply(100);
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
	{
		// Every column is overwritten directly, with no requestUpload, because this data comes
		// from the server.
		setId(JsonUtility.GetUUID(json, "Id", false));
		_orderId = JsonUtility.GetUUID(json, "OrderId", false);
		_skuId = JsonUtility.GetUUID(json, "SkuId", false);
		_packageId = JsonUtility.GetUUID(json, "PackageId", true);
		_promoActionId = JsonUtility.GetUUID(json, "PromoActionId", true);
		_amount = JsonUtility.GetSfaDecimal(json, "Amount", false);
		_amountOfBasicUnits = JsonUtility.GetSfaDecimal(json, "AmountOfBasicUnits", false);
		_amountOfMinUnits = JsonUtility.GetSfaDecimal(json, "AmountOfMinUnits", true);
		_basePricePerBasicUnit = JsonUtility.GetSfaDecimal(json, "BasePricePerBasicUnit", false);
		_pricePerBasicUnit = JsonUtility.GetSfaDecimal(json, "PricePerBasicUnit", false);
		_vatRate = JsonUtility.GetSfaDecimal(json, "VatRate", true);
		_totalPriceWithoutVat = JsonUtility.GetSfaDecimal(json, "TotalPriceWithoutVAT", false);
		_totalPriceWithVat = JsonUtility.GetSfaDecimal(json, "TotalPriceWithVAT", false);
		_state = JsonUtility.GetEnum(json, "State", false, EntityState.class);
		// The flag is cleared last, so loading server data does not queue the item for upload.
		setNotChanged();
	}

	@Override
	public void finishUpload()
	{
		// After a send the pending changes count as delivered, so the flag is cleared just as
		// after a server load.
		setNotChanged();
	}
}
