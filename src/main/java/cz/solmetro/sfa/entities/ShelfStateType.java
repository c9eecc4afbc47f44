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
 * State of a SKU on the shelf in a store check; isPresent tells whether the state means the SKU is there.
 */
@DatabaseTable(tableName = "tblShelfStateType")
public class ShelfStateType extends CodeTableBase
{
	private static final long serialVersionUID = 1L;

	@DatabaseField(canBeNull = true, columnName = "is_present")
	private Boolean _isPresent;

	public Boolean getIsPresent() { return _isPresent; }

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
	{
		super.updateFromJson(json);
		_isPresent = JsonUtility.GetBoolean(json, "IsPresent", true);
		setNotChanged();
	}
}
