/*
 * Records a customer's compensation account for one year and syncs it both ways. updateFromJson
 * loads the server's copy and clears the changed mark. The setters report each change through
 * requestUpload, and getJsonData hands a Json snapshot to the upload. The Fields constants name
 * the table and the columns the annotations use.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A customer's compensation account for one calendar year.
 */
@DatabaseTable(tableName = CompensationAccount.Fields.TABLE_NAME)
public class CompensationAccount extends UploadableEntity
{
	private static final long serialVersionUID = 1L;

	public static class Fields extends UploadableEntity.Fields
	{
		public static final String TABLE_NAME = "tblCompensationAccount";
		public static final String CUSTOMER_ID = "customer_id";
		public static final String YEAR = "year";
		public static final String STATE = "state";
	}

	/**
	 * Indexed, which speeds queries that filter accounts by customer. Customer, year and state all
	 * reject null.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.CUSTOMER_ID, index = true)
	private UUID _customerId;

	@DatabaseField(canBeNull = false, columnName = Fields.YEAR)
	private int _year;

	@DatabaseField(canBeNull = false, columnName = Fields.STATE, persisterClass = SfaEnumType.class)
	private EntityState _state;

	public UUID getCustomerId() { return _customerId; }
	/**
	 * These setters pass the old and new values to requestUpload before assigning, so the field
	 * still holds the old value when it is read.
	 */
	public void setCustomerId(UUID value) { requestUpload(_customerId, value); _customerId = value; }

	public int getYear() { return _year; }
	public void setYear(int value) { requestUpload(_year, value); _year = value; }

	public EntityState getState() { return _state; }
	public void setState(EntityState value) { requestUpload(_state, value); _state = value; }

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
	{
		setId(JsonUtility.GetUUID(json, "Id", false));
		_customerId = JsonUtility.GetUUID(json, "CustomerId", false);
		// Year is read with the flag false and unboxed straight into the int field.
		_year = JsonUtility.GetInteger(json, "Year", false);
		_state = JsonUtility.GetEnum(json, "State", false, EntityState.class);
		// Called last, once every column is set from the server, so the values just loaded do not
		// count as local changes.
		setNotChanged();
	}

	@Override
	public Object getJsonData()
	{
		return new Json(this);
	}

	public static class Json extends SfaEntity.Json
	{
		public final UUID customerId;
		public final int year;
		public final EntityState state;

		/**
		 * Copies the fields into final fields when the upload asks for data. Assigning new values
		 * to the entity later leaves a snapshot already taken unchanged.
		 */
		public Json(CompensationAccount entity)
		{
			super(entity);
			customerId = entity._customerId;
			year = entity._year;
			state = entity._state;
		}
	}
}
