/*
 * Maps one working day of a user, either created on the device for the current user or filled from
 * the server's JSON, and records when the work day began and ended. Each setter passes the old and
 * new value to requestUpload before assigning, and the date constructor marks a new record for
 * upload. The nested Json class is the snapshot that getJsonData returns. isWorkdayRunning derives
 * the running state from the two timestamps alone.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.utils.JsonUtility;

import flexjson.JSON;

import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's working day in one tenant: when the work day began and ended and whether the van sales
 * of the day are closed. Activities of the day belong to it.
 */
@DatabaseTable(tableName = "tblUserDayInfo")
public class UserDayInfo extends UploadableEntity
{
	private static final long serialVersionUID = 1L;

	@DatabaseField(canBeNull = true, columnName = "user_id", index = true)
	private UUID _userId;
	@DatabaseField(canBeNull = true, columnName = "date", persisterClass = SfaDateType.class)
	private SfaDate _date;
	@DatabaseField(canBeNull = true, columnName = "state", persisterClass = SfaEnumType.class)
	private EntityState _state = EntityState.Active;
	@DatabaseField(canBeNull = true, columnName = "workday_begin")
	private Date _workdayBegin;
	@DatabaseField(canBeNull = true, columnName = "workday_end")
	private Date _workdayEnd;
	/**
	 * A primitive boolean with no setter: only updateFromJson changes it, and it stays false until
	 * then.
	 */
	@DatabaseField(columnName = "van_selling_closed")
	private boolean _vanSellingClosed;

	/**
	 * ORMLite builds rows through a no-argument constructor. This one sets no user or date and
	 * requests no upload.
	 */
	public UserDayInfo() {
	}

	/**
	 * A new day info of the current user.
	 */
	public UserDayInfo(SfaDate date) {
		// Takes the user id at construction, so the record stays tied to that user even if the
		// current user changes later.
		_userId = User.getCurrentId();
		_date = date;
		// Called after the fields are set, and marks the whole new record for upload rather than
		// comparing one field.
		requestUpload();
	}

	public UUID getUserId() { return _userId; }
	public SfaDate getDate() { return _date; }
	public EntityState getState() { return _state; }
	public Date getWorkdayBegin() { return _workdayBegin; }
	/**
	 * requestUpload sees the old value before the assignment replaces it; the same order holds in
	 * setWorkdayEnd.
	 */
	public void setWorkdayBegin(Date value) { requestUpload(_workdayBegin, value); _workdayBegin = value; }
	public Date getWorkdayEnd() { return _workdayEnd; }
	public void setWorkdayEnd(Date value) { requestUpload(_workdayEnd, value); _workdayEnd = value; }
	public boolean getVanSellingClosed() { return _vanSellingClosed; }

	/**
	 * The work day has begun and not yet ended.
	 */
	@JSON(include = false)
	public boolean isWorkdayRunning() {
		// Example: a begin time with no end gives true. Once an end is set it gives false, and it
		// also gives false when no begin is set, whatever the end holds.
		return _workdayBegin != null && _workdayEnd == null;
	}

	/**
	 * The flexjson annotation keeps this getter out of serialized output, as it does for
	 * isWorkdayRunning.
	 */
	@Override
	@JSON(include = false)
	public Object getJsonData()
	{
		return new Json(this);
	}

	/**
	 * Copies all six fields of this class, and SfaEntity.Json handles the inherited ones. A field
	 * added to UserDayInfo stays out of the snapshot until it is also copied here.
	 */
	public static class Json extends SfaEntity.Json
	{
		public final UUID userId;
		public final SfaDate date;
		public final EntityState state;
		public final Date workdayBegin, workdayEnd;
		public final boolean vanSellingClosed;

		public Json(UserDayInfo d)
		{
			super(d);
			userId = d._userId; date = d._date; state = d._state;
			workdayBegin = d._workdayBegin; workdayEnd = d._workdayEnd; vanSellingClosed = d._vanSellingClosed;
		}
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
	{
		setId(JsonUtility.GetUUID(json, "Id", false));
		_userId = JsonUtility.GetUUID(json, "UserId", true);
		_date = JsonUtility.GetSfaDate(json, "Date", true);
		_state = JsonUtility.GetEnum(json, "State", true, EntityState.class);
		_workdayBegin = JsonUtility.GetDate(json, "WorkdayBegin", true);
		_workdayEnd = JsonUtility.GetDate(json, "WorkdayEnd", true);
		// A missing or null VanSellingClosed becomes false.
		_vanSellingClosed = Boolean.TRUE.equals(JsonUtility.GetBoolean(json, "VanSellingClosed", true));
		// Runs last, after every field has been assigned from the JSON.
		setNotChanged();
	}
}
