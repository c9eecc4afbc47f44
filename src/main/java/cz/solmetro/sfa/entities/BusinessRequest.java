/*
 * Mirrors a business request from the server for reading on the device. Only updateFromJson writes
 * the private fields, and the class offers getters alone, so nothing here changes a request
 * locally or reports a change for upload. Links to the customer, creator, activity, message,
 * category, org unit, chair, resolution info and resolver are kept as bare ids, and loading the
 * rows behind them is left to callers.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request about a customer's business, assigned to an org unit or chair and resolved by a deadline.
 */
@DatabaseTable(tableName = "tblBusinessRequest")
public class BusinessRequest extends SfaEntity
{
	private static final long serialVersionUID = 1L;

	/**
	 * Every column allows null, so a server row with any of these values absent can still be
	 * stored.
	 */
	@DatabaseField(canBeNull = true, columnName = "name")
	private String _name;
	@DatabaseField(canBeNull = true, columnName = "description")
	private String _description;
	@DatabaseField(canBeNull = true, columnName = "customer_id")
	private UUID _customerId;
	@DatabaseField(canBeNull = true, columnName = "created_by_id")
	private UUID _createdById;
	@DatabaseField(canBeNull = true, columnName = "created_in_activity_id")
	private UUID _createdInActivityId;
	@DatabaseField(canBeNull = true, columnName = "created_from_message_id")
	private UUID _createdFromMessageId;
	@DatabaseField(canBeNull = true, columnName = "category_id")
	private UUID _categoryId;
	@DatabaseField(canBeNull = true, columnName = "assigned_to_org_unit_id")
	private UUID _assignedToOrgUnitId;
	@DatabaseField(canBeNull = true, columnName = "assigned_to_chair_id")
	private UUID _assignedToChairId;
	@DatabaseField(canBeNull = true, columnName = "resolution_info_id")
	private UUID _resolutionInfoId;
	@DatabaseField(canBeNull = true, columnName = "resolved_by_id")
	private UUID _resolvedById;
	@DatabaseField(canBeNull = true, columnName = "state", persisterClass = SfaEnumType.class)
	private BusinessRequestState _state;
	/**
	 * The created date is a java.util.Date that ORMLite stores as a formatted string, while the
	 * deadline is an SfaDate kept through SfaDateType. The two date columns therefore differ in
	 * both type and format.
	 */
	@DatabaseField(canBeNull = true, columnName = "created_date", dataType = DataType.DATE_STRING)
	private Date _createdDate;
	@DatabaseField(canBeNull = true, columnName = "deadline_date", persisterClass = SfaDateType.class)
	private SfaDate _deadlineDate;

	public String getName() { return _name; }
	public String getDescription() { return _description; }
	public UUID getCustomerId() { return _customerId; }
	public UUID getCreatedById() { return _createdById; }
	public UUID getCreatedInActivityId() { return _createdInActivityId; }
	public UUID getCreatedFromMessageId() { return _createdFromMessageId; }
	public UUID getCategoryId() { return _categoryId; }
	public UUID getAssignedToOrgUnitId() { return _assignedToOrgUnitId; }
	public UUID getAssignedToChairId() { return _assignedToChairId; }
	public UUID getResolutionInfoId() { return _resolutionInfoId; }
	public UUID getResolvedById() { return _resolvedById; }
	public BusinessRequestState getState() { return _state; }
	public Date getCreatedDate() { return _createdDate; }
	public SfaDate getDeadlineDate() { return _deadlineDate; }

	@Override
	public void updateFromJson(JSONObject json) throws JSONException
	{
		// Only Id is read with the flag false. Every link, the state and both dates are read with
		// true and land in columns that allow null.
		setId(JsonUtility.GetUUID(json, "Id", false));
		// Name and description go through GetString, which takes no flag, and whatever it yields
		// for a missing key is stored as is.
		_name = JsonUtility.GetString(json, "Name");
		_description = JsonUtility.GetString(json, "Description");
		_customerId = JsonUtility.GetUUID(json, "CustomerId", true);
		_createdById = JsonUtility.GetUUID(json, "CreatedById", true);
		_createdInActivityId = JsonUtility.GetUUID(json, "CreatedInActivityId", true);
		_createdFromMessageId = JsonUtility.GetUUID(json, "CreatedFromMessageId", true);
		_categoryId = JsonUtility.GetUUID(json, "CategoryId", true);
		_assignedToOrgUnitId = JsonUtility.GetUUID(json, "AssignedToOrgUnitId", true);
		_assignedToChairId = JsonUtility.GetUUID(json, "AssignedToChairId", true);
		_resolutionInfoId = JsonUtility.GetUUID(json, "ResolutionInfoId", true);
		_resolvedById = JsonUtility.GetUUID(json, "ResolvedById", true);
		// The state is read into BusinessRequestState, whose only constant is OPEN.
		_state = JsonUtility.GetEnum(json, "State", true, BusinessRequestState.class);
		_createdDate = JsonUtility.GetDate(json, "CreatedDate", true);
		_deadlineDate = JsonUtility.GetSfaDate(json, "DeadlineDate", true);
	}
}
