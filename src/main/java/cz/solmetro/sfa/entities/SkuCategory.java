package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.base.HierarchyCodeTableBase;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SKU category (hierarchical catalogue) of a SKU type, with its position in lists and its colour.
 */
@DatabaseTable(tableName = "tblSkuCategory")
public class SkuCategory extends HierarchyCodeTableBase
{
	private static final long serialVersionUID = 1L;

	@DatabaseField(canBeNull = true, columnName = "type_id")
	private UUID _typeId;
	@DatabaseField(canBeNull = true, columnName = "position")
	private Integer _position;
	@DatabaseField(canBeNull = true, columnName = "color")
	private String _color;

	public UUID getTypeId() { return _typeId; }
	public Integer getPosition() { return _position; }
	public String getColor() { return _color; }

	@Override
	public void updateFromJson(JSONObject object) throws JSONException, SQLException, SfaException
	{
		super.updateFromJson(object);
		_typeId = JsonUtility.GetUUID(object, "TypeId", true);
		_position = JsonUtility.GetInteger(object, "Position", true);
		_color = JsonUtility.GetString(object, "Color", true);
	}
}
