/*
 * Maps figures the server sends for one SKU: stock count, in-stock and on-sale flags, the on-sale
 * start date and a substitute SKU id. All of them come from updateFromJson. The substitute is
 * loaded as a Sku through the DAO only when asked for.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Values the server computes for a SKU: stock, sale state and its substitute.
 */
@DatabaseTable(tableName = "tblSkuOptimization")
public class SkuOptimization extends SfaEntity
{
	private static final long serialVersionUID = 1L;

	/**
	 * Indexed and non-null, unlike every other data column here, which may hold null.
	 */
	@DatabaseField(canBeNull = false, columnName = "sku_id", index = true)
	private UUID _skuId;
	@DatabaseField(canBeNull = true, columnName = "on_stock_count", persisterClass = SfaDecimalType.class)
	private SfaDecimal _onStockCount;
	/**
	 * This is a boxed Boolean, so a missing value stays null rather than becoming false, and
	 * callers have to handle null separately from false.
	 */
	@DatabaseField(canBeNull = true, columnName = "is_in_stock")
	private Boolean _isInStock;
	@DatabaseField(canBeNull = true, columnName = "is_on_sale")
	private Boolean _isOnSale;
	@DatabaseField(canBeNull = true, columnName = "is_on_sale_start_date", persisterClass = SfaDateType.class)
	private SfaDate _isOnSaleStartDate;
	@DatabaseField(canBeNull = true, columnName = "substitute_sku_id")
	private UUID _substituteSkuId;

	public UUID getSkuId() { return _skuId; }
	public SfaDecimal getOnStockCount() { return _onStockCount; }
	public Boolean getIsInStock() { return _isInStock; }
	public Boolean getIsOnSale() { return _isOnSale; }
	public SfaDate getIsOnSaleStartDate() { return _isOnSaleStartDate; }

	/**
	 * Returns null without a query when no substitute id is stored. Otherwise it loads the Sku
	 * through the DAO on every call, with nothing cached.
	 */
	public Sku getSubstituteSku()
	{
		return _substituteSkuId == null ? null : getDao(Sku.class).load(_substituteSkuId);
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException
	{
		// Id and SkuId are read with the flag false, matching their non-null columns. Every other
		// key is read with true, matching its nullable column.
		setId(JsonUtility.GetUUID(json, "Id", false));
		_skuId = JsonUtility.GetUUID(json, "SkuId", false);
		_onStockCount = JsonUtility.GetSfaDecimal(json, "OnStockCount", true);
		_isInStock = JsonUtility.GetBoolean(json, "IsInStock", true);
		_isOnSale = JsonUtility.GetBoolean(json, "IsOnSale", true);
		_isOnSaleStartDate = JsonUtility.GetSfaDate(json, "IsOnSaleStartDate", true);
		_substituteSkuId = JsonUtility.GetUUID(json, "SubstituteSkuId", true);
	}
}
