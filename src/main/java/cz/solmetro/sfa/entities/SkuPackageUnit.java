package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.base.CodeTableBase;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A unit a SKU is counted or packed in, e.g. piece, pack or carton. Its default sub-unit is the
 * next smaller unit (carton to pack), which a price lookup follows when the unit has no price.
 */
@DatabaseTable(tableName = "tblSkuPackageUnit")
public class SkuPackageUnit extends CodeTableBase
{
	private static final long serialVersionUID = 1L;

	@DatabaseField(canBeNull = true, columnName = "default_sub_unit_id")
	private UUID _defaultSubUnitId;

	public UUID getDefaultSubUnitUid()
	{
		return _defaultSubUnitId;
	}

	public SkuPackageUnit getDefaultSubUnit()
	{
		return _defaultSubUnitId == null ? null : getDao(SkuPackageUnit.class).load(_defaultSubUnitId);
	}

	@Override
	public void updateFromJson(JSONObject object) throws JSONException, SQLException, SfaException
	{
		super.updateFromJson(object);
		_defaultSubUnitId = JsonUtility.GetUUID(object, "DefaultSubUnitId", true);
	}
}
