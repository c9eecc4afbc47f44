/*
 * Holds values the server computes for one customer, here the date of its last activity used by
 * the customer list, in rows keyed by an indexed customer id. forCustomer looks up a row through
 * the application's DAO with an equality filter on that id. updateFromJson fills a row from server
 * JSON.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.SfaApp;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Values the server computes for a customer, such as the date of its last activity shown in the
 * customer list.
 */
@DatabaseTable(tableName = CustomerOptimization.Fields.TABLE_NAME)
public class CustomerOptimization extends SfaEntity
{
	private static final long serialVersionUID = 1L;

	public static class Fields extends SfaEntity.Fields
	{
		public static final String TABLE_NAME = "tblCustomerOptimization";
		public static final String CUSTOMER_ID = "customer_id";
		public static final String LAST_ACTIVITY_DATE_FOR_LIST = "last_activity_date_for_list";
	}

	@DatabaseField(canBeNull = false, columnName = Fields.CUSTOMER_ID, index = true)
	private UUID _customerId;

	/**
	 * Stored as a date string column; the date stays null when the server sends none.
	 */
	@DatabaseField(canBeNull = true, columnName = Fields.LAST_ACTIVITY_DATE_FOR_LIST, dataType = DataType.DATE_STRING)
	private Date _lastActivityDateForList;

	public UUID getCustomerId() { return _customerId; }

	public Date getLastActivityDateForList() { return _lastActivityDateForList; }

	/**
	 * The row of the customer, or null.
	 */
	public static CustomerOptimization forCustomer(UUID customerId)
	{
		// The query sets no order, so if several rows match the customer, which one comes first
		// depends on the DAO.
		List<CustomerOptimization> rows = SfaApp.getInstance().getDao(CustomerOptimization.class)
				.getByFilter(new IClause[] { new EqualFilter(Fields.CUSTOMER_ID, customerId) });
		// Returns null rather than throwing when the customer has no row, so callers must check
		// for null.
		return rows.isEmpty() ? null : rows.get(0);
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException
	{
		setId(JsonUtility.GetUUID(json, "Id", false));
		_customerId = JsonUtility.GetUUID(json, "CustomerId", false);
		// Only the date is read as optional, matching the nullable column; the id and customer id
		// are read as required.
		_lastActivityDateForList = JsonUtility.GetDate(json, "LastActivityDateForList", true);
	}
}
