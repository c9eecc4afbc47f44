/*
 * Code-table row stored in tblNumericRangeType that adds one column, the range key, to the
 * inherited code-table columns and fills it from server JSON.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.base.CodeTableBase;
import java.sql.SQLException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kind of numeric ranges, named by the value it splits (range_key, e.g. Sku_PricePerBasicUnit).
 */
@DatabaseTable(tableName = "tblNumericRangeType")
public class NumericRangeType extends CodeTableBase
{
	private static final long serialVersionUID = 1L;

	@DatabaseField(columnName = "range_key")
	private String _rangeKey;

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
	{
		super.updateFromJson(json);
		// Read after super has filled the inherited columns from the same object; RangeKey may be
		// absent, leaving the key null.
		_rangeKey = JsonUtility.GetString(json, "RangeKey", true);
	}
}
