/*
 * Holds one counted line of an activity inventory in tblActivityInventoryItem. It has getters
 * only, so its values come solely from server JSON through updateFromJson, and every declared
 * column may be null.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A SKU counted in an activity's inventory, with the amount found in the store.
 */
@DatabaseTable(tableName = "tblActivityInventoryItem")
public class ActivityInventoryItem extends SfaEntity
{
	private static final long serialVersionUID = 1L;

	/**
	 * Each reference id is nullable, so an item may lack any one of them.
	 */
	@DatabaseField(canBeNull = true, columnName = "activity_inventory_id")
	private UUID _activityInventoryId;
	@DatabaseField(canBeNull = true, columnName = "sku_store_item_id")
	private UUID _skuStoreItemId;
	@DatabaseField(canBeNull = true, columnName = "sku_id")
	private UUID _skuId;
	@DatabaseField(canBeNull = true, columnName = "state", persisterClass = SfaEnumType.class)
	private EntityState _state;
	/**
	 * Persisted through SfaDecimalType rather than as a plain number column.
	 */
	@DatabaseField(canBeNull = true, columnName = "store_amount", persisterClass = SfaDecimalType.class)
	private SfaDecimal _storeAmount;

	public UUID getActivityInventoryId() { return _activityInventoryId; }
	public UUID getSkuStoreItemId() { return _skuStoreItemId; }
	public UUID getSkuId() { return _skuId; }
	public EntityState getState() { return _state; }
	public SfaDecimal getStoreAmount() { return _storeAmount; }

	@Override
	public void updateFromJson(JSONObject json) throws JSONException
	{
		// Only Id passes false; every other field passes true, in line with its nullable column.
		setId(JsonUtility.GetUUID(json, "Id", false));
		_activityInventoryId = JsonUtility.GetUUID(json, "ActivityInventoryId", true);
		_skuStoreItemId = JsonUtility.GetUUID(json, "SkuStoreItemId", true);
		_skuId = JsonUtility.GetUUID(json, "SkuId", true);
		_state = JsonUtility.GetEnum(json, "State", true, EntityState.class);
		_storeAmount = JsonUtility.GetSfaDecimal(json, "StoreAmount", true);
	}
}
