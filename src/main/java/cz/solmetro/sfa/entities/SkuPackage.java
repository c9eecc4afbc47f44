/*
 * Maps one package of a SKU and fills it from the server's JSON. The stored unit ids are turned
 * into SkuPackageUnit rows through the DAO on each request. The EAN is kept as a string even when
 * the server sends none, so the non-null ean column always gets a value.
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
 * A package of a SKU: its unit, the sub-unit it holds and how many, and how many basic units it holds.
 */
@DatabaseTable(tableName = SkuPackage.TABLE_NAME)
public class SkuPackage extends SfaEntity
{
	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "tblSkuPackage";

	@DatabaseField(canBeNull = false, columnName = "sku_id", index = true)
	private UUID _skuId;
	@DatabaseField(canBeNull = false, columnName = "unit_id")
	private UUID _unitId;
	@DatabaseField(canBeNull = true, columnName = "sub_unit_id")
	private UUID _subUnitId;
	@DatabaseField(canBeNull = true, columnName = "sub_unit_count", persisterClass = SfaDecimalType.class)
	private SfaDecimal _subUnitCount;
	@DatabaseField(canBeNull = true, columnName = "basic_unit_count", persisterClass = SfaDecimalType.class)
	private SfaDecimal _basicUnitCount;
	@DatabaseField(canBeNull = false, columnName = "state", persisterClass = SfaEnumType.class)
	private EntityState _state;
	/**
	 * Starts as the empty string, and updateFromJson also turns a missing EAN into the empty
	 * string, so the non-null column is never handed null.
	 */
	@DatabaseField(canBeNull = false, columnName = "ean")
	private String _ean = "";

	public UUID getSkuUid() { return _skuId; }
	public UUID getUnitUid() { return _unitId; }
	public UUID getSubUnitUid() { return _subUnitId; }
	public SfaDecimal getSubUnitCount() { return _subUnitCount; }
	public SfaDecimal getBasicUnitCount() { return _basicUnitCount; }
	public EntityState getState() { return _state; }
	public String getEAN() { return _ean; }

	/**
	 * Returns null without a query when the package has no sub-unit. Otherwise it loads the unit
	 * through the DAO on every call.
	 */
	public SkuPackageUnit getSubUnit()
	{
		return _subUnitId == null ? null : getDao(SkuPackageUnit.class).load(_subUnitId);
	}

	/**
	 * There is no null check here, because unit_id is a non-null column and updateFromJson reads
	 * UnitId with the flag false.
	 */
	public SkuPackageUnit getUnit()
	{
		return getDao(SkuPackageUnit.class).load(_unitId);
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException
	{
		// The flags follow the columns: keys of the non-null columns (Id, SkuId, UnitId, State)
		// use false, and the nullable ones use true. EAN is read with true even though its column
		// is non-null; the next lines give it a default.
		setId(JsonUtility.GetUUID(json, "Id", false));
		_skuId = JsonUtility.GetUUID(json, "SkuId", false);
		_unitId = JsonUtility.GetUUID(json, "UnitId", false);
		_subUnitId = JsonUtility.GetUUID(json, "SubUnitId", true);
		_subUnitCount = JsonUtility.GetSfaDecimal(json, "SubUnitCount", true);
		_basicUnitCount = JsonUtility.GetSfaDecimal(json, "BasicUnitCount", true);
		_state = JsonUtility.GetEnum(json, "State", false, EntityState.class);
		// Example: a JSON object with no EAN, or with a null one, gives ean null, and _ean becomes
		// the empty string.
		String ean = JsonUtility.GetString(json, "EAN", true);
		_ean = ean == null ? "" : ean;
	}
}
