/*
 * Maps the catalogue of hierarchy node kinds onto tblCustomerHierarchyNodeType as a plain code
 * table with no extra columns.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.sfa.entities.base.CodeTableBase;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kind of a customer hierarchy node, e.g. headquarters or store.
 */
@DatabaseTable(tableName = CustomerHierarchyNodeType.Fields.TABLE_NAME)
public class CustomerHierarchyNodeType extends CodeTableBase
{
	private static final long serialVersionUID = 1L;

	public static class Fields extends CodeTableBase.Fields
	{
		public static final String TABLE_NAME = "tblCustomerHierarchyNodeType";
	}

	@Override
	public void updateFromJson(JSONObject object) throws JSONException, SQLException, SfaException
	{
		// Only the base code-table fields are parsed; any column added to this table would be read
		// after this call.
		super.updateFromJson(object);
	}
}
