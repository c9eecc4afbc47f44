/*
 * Stores one customer-to-area link as an ORMLite row in tblCustomerArea and converts it to and
 * from JSON. Each setter passes the old and new value to requestUpload before assigning.
 * updateFromJson fills the fields from a JSONObject's Id, CustomerUid, AreaUid and State keys
 * without going through the setters, and getJsonData wraps the current values in a Json object.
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
 * Link of a customer to an area (org unit) where it is served.
 */
@DatabaseTable(tableName = CustomerArea.Fields.TABLE_NAME)
public class CustomerArea extends UploadableEntity
{
	private static final long serialVersionUID = 1L;

	public static class Fields extends UploadableEntity.Fields
	{
		public static final String TABLE_NAME = "tblCustomerArea";
		public static final String CUSTOMER_UID = "customer_uid";
		public static final String AREA_UID = "area_uid";
		public static final String STATE = "state";
	}

	@DatabaseField(canBeNull = false, columnName = Fields.CUSTOMER_UID, index = true)
	private UUID _customerUid;

	@DatabaseField(canBeNull = false, columnName = Fields.AREA_UID)
	private UUID _areaUid;

	@DatabaseField(canBeNull = false, columnName = Fields.STATE, persisterClass = SfaEnumType.class)
	private EntityState _state;

	public UUID getCustomerUid() { return _customerUid; }
	/**
	 * The old value must reach requestUpload before the assignment overwrites it; the other two
	 * setters keep the same order.
	 */
	public void setCustomerUid(UUID value) { requestUpload(_customerUid, value); _customerUid = value; }

	public UUID getAreaUid() { return _areaUid; }
	public void setAreaUid(UUID value) { requestUpload(_areaUid, value); _areaUid = value; }

	public EntityState getState() { return _state; }
	public void setState(EntityState value) { requestUpload(_state, value); _state = value; }

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
	{
		// Fields are assigned directly, not through the setters, so loading from JSON never calls
		// requestUpload; setNotChanged runs only after all four values are in place.
		setId(JsonUtility.GetUUID(json, "Id", false));
		_customerUid = JsonUtility.GetUUID(json, "CustomerUid", false);
		_areaUid = JsonUtility.GetUUID(json, "AreaUid", false);
		_state = JsonUtility.GetEnum(json, "State", false, EntityState.class);
		setNotChanged();
	}

	@Override
	public Object getJsonData()
	{
		return new Json(this);
	}

	/**
	 * Snapshot of the entity's three fields, taken when getJsonData is called, plus whatever
	 * SfaEntity.Json copies from the entity.
	 */
	public static class Json extends SfaEntity.Json
	{
		public final UUID customerUid;
		public final UUID areaUid;
		public final EntityState state;

		public Json(CustomerArea entity)
		{
			super(entity);
			customerUid = entity._customerUid;
			areaUid = entity._areaUid;
			state = entity._state;
		}
	}
}
