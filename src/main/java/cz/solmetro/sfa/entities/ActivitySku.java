/*
 * Maps one tblActivitySku row, tied to its store check and SKU, whose answer fields change through
 * setters that pass the old and new value to requestUpload before storing. updateFromJson fills
 * every column from a server object by assigning fields directly, so no setter and no
 * requestUpload runs during the load, and then calls setNotChanged. The shelf state is kept as an
 * id and resolved through the DAO on each getShelfState call.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;

import flexjson.JSON;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A SKU checked in a store check: present or not (null until answered), its shelf state and the price found.
 */
@DatabaseTable(tableName = "tblActivitySku")
public class ActivitySku extends UploadableEntity
{
	private static final long serialVersionUID = 1L;

	@DatabaseField(canBeNull = false, columnName = "activity_store_check_id", index = true)
	private UUID _activityStoreCheckId;
	@DatabaseField(canBeNull = false, columnName = "sku_id")
	private UUID _skuId;
	@DatabaseField(canBeNull = true, columnName = "is_present")
	private Boolean _isPresent;
	@DatabaseField(canBeNull = true, columnName = "shelf_state_id")
	private UUID _shelfStateId;
	@DatabaseField(canBeNull = true, columnName = "price_check", persisterClass = SfaDecimalType.class)
	private SfaDecimal _priceCheck;

	public UUID getActivityStoreCheckId() { return _activityStoreCheckId; }
	public UUID getSkuId() { return _skuId; }
	public Boolean getIsPresent() { return _isPresent; }
	/**
	 * requestUpload gets the old value because it runs before the assignment; swapping the two
	 * statements would pass the new value twice.
	 */
	public void setIsPresent(Boolean value) { requestUpload(_isPresent, value); _isPresent = value; }
	public UUID getShelfStateId() { return _shelfStateId; }
	/**
	 * Excluded from flexjson output, so serialization carries the shelf state id but not a loaded
	 * ShelfStateType.
	 */
	@JSON(include = false)
	public ShelfStateType getShelfState() { return getDao(ShelfStateType.class).load(_shelfStateId); }
	public void setShelfState(ShelfStateType value) { UUID id = getNullableId(value); requestUpload(_shelfStateId, id); _shelfStateId = id; }
	public SfaDecimal getPriceCheck() { return _priceCheck; }
	public void setPriceCheck(SfaDecimal value) { requestUpload(_priceCheck, value); _priceCheck = value; }

	@Override
	public void updateFromJson(JSONObject json) throws JSONException
	{
		setId(JsonUtility.GetUUID(json, "Id", false));
		_activityStoreCheckId = JsonUtility.GetUUID(json, "ActivityStoreCheckId", false);
		_skuId = JsonUtility.GetUUID(json, "SkuId", false);
		// The boolean argument is true exactly for the columns declared canBeNull: IsPresent,
		// ShelfStateId and PriceCheck.
		_isPresent = JsonUtility.GetBoolean(json, "IsPresent", true);
		_shelfStateId = JsonUtility.GetUUID(json, "ShelfStateId", true);
		_priceCheck = JsonUtility.GetSfaDecimal(json, "PriceCheck", true);
		setNotChanged();
	}
}
