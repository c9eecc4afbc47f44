/*
 * A read-only row loaded from server JSON, where every field is required and every column
 * non-null. getCasing resolves the casing id to a SkuPackageUnit through getDao on each call; the
 * class keeps no reference to it.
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
 * A casing a SKU is packed in: the casing unit and the amount of the SKU's units in it.
 */
@DatabaseTable(tableName = SkuCasing.TABLE_NAME)
public class SkuCasing extends SfaEntity
{
	private static final long serialVersionUID = 1L;
	/**
	 * Public so the table annotation and other code share one constant.
	 */
	public static final String TABLE_NAME = "tblSkuCasing";

	/**
	 * Indexed, so rows for one SKU can be found without a full scan.
	 */
	@DatabaseField(canBeNull = false, columnName = "sku_id", index = true)
	private UUID _skuId;
	@DatabaseField(canBeNull = false, columnName = "casing_id")
	private UUID _casingId;
	@DatabaseField(canBeNull = false, columnName = "amount", persisterClass = SfaDecimalType.class)
	private SfaDecimal _amount;
	@DatabaseField(canBeNull = false, columnName = "state", persisterClass = SfaEnumType.class)
	private EntityState _state;

	public UUID getSkuId() { return _skuId; }
	public UUID getCasingId() { return _casingId; }
	public SfaDecimal getAmount() { return _amount; }
	public EntityState getState() { return _state; }

	public SkuPackageUnit getCasing()
	{
		// No null guard is needed as long as _casingId comes from updateFromJson, which reads
		// CasingId as required.
		return getDao(SkuPackageUnit.class).load(_casingId);
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException
	{
		setId(JsonUtility.GetUUID(json, "Id", false));
		_skuId = JsonUtility.GetUUID(json, "SkuId", false);
		// The casing id refers to a SkuPackageUnit row, the one getCasing loads.
		_casingId = JsonUtility.GetUUID(json, "CasingId", false);
		_amount = JsonUtility.GetSfaDecimal(json, "Amount", false);
		_state = JsonUtility.GetEnum(json, "State", false, EntityState.class);
	}
}
