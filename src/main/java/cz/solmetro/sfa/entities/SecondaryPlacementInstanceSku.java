/*
 * One SKU row of a placement check, tied to its instance by instance_id, which
 * SecondaryPlacementInstance.getSkus filters on. A device-made row comes from the two-argument
 * constructor and is flagged for upload. setIsPresent flags each later change, and updateFromJson
 * loads the server copy and marks it unchanged.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;

import flexjson.JSON;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A SKU of a placement as found at its check: present or not (unknown, null, until checked).
 */
@DatabaseTable(tableName = "tblSecondaryPlacementInstanceSku")
public class SecondaryPlacementInstanceSku extends UploadableEntity
{
	private static final long serialVersionUID = 1L;

	@DatabaseField(canBeNull = false, columnName = "instance_id", index = true)
	private UUID _instanceId;
	@DatabaseField(canBeNull = true, columnName = "sku_id")
	private UUID _skuId;
	@DatabaseField(canBeNull = true, columnName = "is_present")
	private Boolean _isPresent;

	public SecondaryPlacementInstanceSku()
	{
	}

	/**
	 * Copies the item's SKU id, which may be null since that column allows it; the presence flag
	 * stays null.
	 */
	public SecondaryPlacementInstanceSku(SecondaryPlacementInstance instance, SecondaryPlacementItem item)
	{
		_instanceId = instance.getId();
		_skuId = item.getSkuId();
		requestUpload();
	}

	public UUID getInstanceId() { return _instanceId; }
	public UUID getSkuId() { return _skuId; }
	@JSON(include = false)
	public Sku getSku() { return _skuId == null ? null : getDao(Sku.class).load(_skuId); }
	public Boolean getIsPresent() { return _isPresent; }
	/**
	 * requestUpload receives the old value before it is replaced.
	 */
	public void setIsPresent(boolean value) { requestUpload(_isPresent, value); _isPresent = value; }

	@Override
	public void updateFromJson(JSONObject json) throws JSONException
	{
		setId(JsonUtility.GetUUID(json, "Id", false));
		_instanceId = JsonUtility.GetUUID(json, "InstanceId", false);
		_skuId = JsonUtility.GetUUID(json, "SkuId", true);
		_isPresent = JsonUtility.GetBoolean(json, "IsPresent", true);
		setNotChanged();
	}
}
