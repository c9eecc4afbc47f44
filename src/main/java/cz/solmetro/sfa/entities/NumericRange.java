/*
 * Stores one range of a range type as a code table row with lower and upper bounds and a position,
 * all read from server JSON after the base fields.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.base.CodeTableBase;
import java.sql.SQLException;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A range of values of a range type; a null bound is open.
 */
@DatabaseTable(tableName = "tblNumericRange")
public class NumericRange extends CodeTableBase
{
	private static final long serialVersionUID = 1L;

	@DatabaseField(columnName = "type_id")
	private UUID _typeId;
	/**
	 * Persisted through SfaDecimalType so an SfaDecimal can be written to and read from the
	 * column.
	 */
	@DatabaseField(columnName = "min_value", persisterClass = SfaDecimalType.class)
	private SfaDecimal _minValue;
	@DatabaseField(columnName = "max_value", persisterClass = SfaDecimalType.class)
	private SfaDecimal _maxValue;
	/**
	 * Boxed Integer, so the position can stay null when the server sends none, unlike CustomerSku,
	 * which turns a missing position into 0.
	 */
	@DatabaseField(columnName = "position")
	private Integer _position;

	public SfaDecimal getMinValue() { return _minValue; }
	public SfaDecimal getMaxValue() { return _maxValue; }

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
	{
		super.updateFromJson(json);
		_typeId = JsonUtility.GetUUID(json, "TypeId", true);
		// Each bound is optional in the JSON, so a missing MinValue or MaxValue leaves that bound
		// null.
		_minValue = JsonUtility.GetSfaDecimal(json, "MinValue", true);
		_maxValue = JsonUtility.GetSfaDecimal(json, "MaxValue", true);
		_position = JsonUtility.GetInteger(json, "Position", true);
	}
}
