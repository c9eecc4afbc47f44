package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A scenario of activities; customers are in its scope through customer scope definitions.
 */
@DatabaseTable(tableName = "tblScenario")
public class Scenario extends SfaEntity implements INameProvider
{
	private static final long serialVersionUID = 1L;

	@DatabaseField(canBeNull = true, columnName = "name")
	private String _name;

	@Override
	public String getName() { return _name; }

	@Override
	public void updateFromJson(JSONObject json) throws JSONException
	{
		setId(JsonUtility.GetUUID(json, "Id", false));
		_name = JsonUtility.GetString(json, "Name");
	}
}
