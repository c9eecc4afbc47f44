/*
 * Code-table row of tblOrderInfoType that ties an order info type to an order type through an
 * indexed, nullable order_type_id. Rows are filled from server JSON and reached through the DAO
 * registered on the application singleton.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.ISfaDao;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.base.CodeTableBase;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A kind of order within an order type (e.g. a standard or a copied order).
 */
@DatabaseTable(tableName = "tblOrderInfoType")
public class OrderInfoType extends CodeTableBase
{
	private static final long serialVersionUID = 1L;

	@DatabaseField(canBeNull = true, columnName = "order_type_id", index = true)
	private UUID _orderTypeId;

	public UUID getOrderTypeId()
	{
		return _orderTypeId;
	}

	/**
	 * Looks the DAO up on SfaApp's instance, so the application must be initialised first.
	 */
	public static ISfaDao<OrderInfoType> getDao()
	{
		return SfaApp.getInstance().getDao(OrderInfoType.class);
	}

	@Override
	public void updateFromJson(JSONObject object) throws JSONException, SQLException, SfaException
	{
		super.updateFromJson(object);
		// OrderTypeId may be absent, matching the nullable column; the inherited fields are read
		// first by super.
		_orderTypeId = JsonUtility.GetUUID(object, "OrderTypeId", true);
	}
}
