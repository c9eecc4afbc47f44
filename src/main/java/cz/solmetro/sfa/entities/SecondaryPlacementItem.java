/*
 * A read-only row loaded from server JSON. It exposes only the SKU id, while the placement id and
 * state serve the secondary_placement_id and state filters in SecondaryPlacement.getItems.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A SKU that a secondary placement is to hold.
 */
@DatabaseTable(tableName = "tblSecondaryPlacementItem")
public class SecondaryPlacementItem extends SfaEntity
{
	private static final long serialVersionUID = 1L;

	@DatabaseField(canBeNull = false, columnName = "secondary_placement_id", index = true)
	private UUID _secondaryPlacementId;
	@DatabaseField(canBeNull = true, columnName = "sku_id")
	private UUID _skuId;
	/**
	 * Required in JSON and non-null; getItems returns only items whose state is Active.
	 */
	@DatabaseField(canBeNull = false, columnName = "state", persisterClass = SfaEnumType.class)
	private EntityState _state;

	public UUID getSkuId() { return _skuId; }

	@Override
	public void updateFromJson(JSONObject json) throws JSONException
	{
		setId(JsonUtility.GetUUID(json, "Id", false));
		_secondaryPlacementId = JsonUtility.GetUUID(json, "SecondaryPlacementId", false);
		// SkuId is optional, so an item may carry no SKU, and SecondaryPlacementInstanceSku.getSku
		// returns null for such a row.
		_skuId = JsonUtility.GetUUID(json, "SkuId", true);
		_state = JsonUtility.GetEnum(json, "State", false, EntityState.class);
	}
}
