/*
 * Maps the customer distributor catalogue onto its own table as a code table with no columns of
 * its own.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.sfa.entities.base.CodeTableBase;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Distributor that supplies customers.
 */
@DatabaseTable(tableName = CustomerDistributor.Fields.TABLE_NAME)
public class CustomerDistributor extends CodeTableBase
{
	private static final long serialVersionUID = 1L;

	public static class Fields extends CodeTableBase.Fields
	{
		public static final String TABLE_NAME = "tblCustomerDistributor";
	}

	@Override
	public void updateFromJson(JSONObject object) throws JSONException, SQLException, SfaException
	{
		// Nothing beyond the base fields is parsed, so a distributor row holds only what
		// CodeTableBase reads from the JSON.
		super.updateFromJson(object);
	}
}
