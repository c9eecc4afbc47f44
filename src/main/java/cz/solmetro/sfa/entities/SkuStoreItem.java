/*
 * Maps an amount of one SKU in one store, optionally tied to a purpose, and fills it from the
 * server's JSON. SkuStore.getOnStoreCount queries these rows by store, SKU and purpose and adds up
 * their amounts.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Amount of a SKU held in a store for a purpose (e.g. sale), in basic units.
 */
@DatabaseTable(tableName = SkuStoreItem.TABLE_NAME)
public class SkuStoreItem extends SfaEntity
{
	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "tblSkuStoreItem";

	/**
	 * The store id and the SKU id are both indexed and non-null, while the purpose and the amount
	 * may be null.
	 */
	@DatabaseField(canBeNull = false, columnName = "sku_store_id", index = true)
	private UUID _skuStoreId;
	@DatabaseField(canBeNull = false, columnName = "sku_id", index = true)
	private UUID _skuId;
	@DatabaseField(canBeNull = true, columnName = "purpose_id")
	private UUID _purposeId;
	/**
	 * This may be null. SkuStore.getOnStoreCount skips rows like that, so they add nothing to its
	 * total.
	 */
	@DatabaseField(canBeNull = true, columnName = "amount", persisterClass = SfaDecimalType.class)
	private SfaDecimal _amount;

	public UUID getSkuStoreId() { return _skuStoreId; }
	public UUID getSkuId() { return _skuId; }
	public UUID getPurposeId() { return _purposeId; }
	public SfaDecimal getAmount() { return _amount; }

	@Override
	public void updateFromJson(JSONObject json) throws JSONException
	{
		// The flags follow the columns: the three non-null keys use false, while PurposeId and
		// Amount use true.
		setId(JsonUtility.GetUUID(json, "Id", false));
		_skuStoreId = JsonUtility.GetUUID(json, "SkuStoreId", false);
		_skuId = JsonUtility.GetUUID(json, "SkuId", false);
		_purposeId = JsonUtility.GetUUID(json, "PurposeId", true);
		_amount = JsonUtility.GetSfaDecimal(json, "Amount", true);
	}
}
