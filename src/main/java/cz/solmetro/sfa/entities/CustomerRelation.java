/*
 * Stores the customer relation catalogue as a code table with an optional colour column, read from
 * server JSON after the base fields.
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
 * Relation of a customer to the company: suspect, prospect, customer or branch.
 */
@DatabaseTable(tableName = CustomerRelation.Fields.TABLE_NAME)
public class CustomerRelation extends CodeTableBase
{
	private static final long serialVersionUID = 1L;

	public static class Fields extends CodeTableBase.Fields
	{
		public static final String TABLE_NAME = "tblCustomerRelation";
		public static final String COLOR = "color";
	}

	/**
	 * Nullable column; the colour string is stored exactly as sent, with no format check here.
	 */
	@DatabaseField(canBeNull = true, columnName = Fields.COLOR)
	private String _color;

	public String getColor()
	{
		return _color;
	}

	@Override
	public void updateFromJson(JSONObject object) throws JSONException, SQLException, SfaException
	{
		super.updateFromJson(object);
		// The colour is optional in the JSON, matching the nullable column, and is read after
		// super so the base fields are set first.
		_color = JsonUtility.GetString(object, "Color", true);
	}
}
