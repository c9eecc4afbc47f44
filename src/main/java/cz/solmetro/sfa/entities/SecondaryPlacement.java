/*
 * Holds a placement's definition, filled from the server by updateFromJson and changed locally
 * through setters. Every setter hands the old and new value to requestUpload before storing, so an
 * edit marks the row for upload, while updateFromJson assigns fields directly and ends with
 * setNotChanged. isValid checks the validity range against a date or an activity's realization
 * date. canBeChecked and getItems query the instance and item tables through getDao, using
 * EqualFilter clauses on their column names.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.utils.JsonUtility;

import flexjson.JSON;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A secondary placement (a display outside the shelf) at the customers of its scope and the areas
 * of its area scope, valid between two dates. A visit checks it: the header fields it collects and
 * its SKUs (items). Templates are the patterns individual placements are added from in a visit.
 */
@DatabaseTable(tableName = SecondaryPlacement.TABLE_NAME)
public class SecondaryPlacement extends UploadableEntity
{
	private static final long serialVersionUID = 1L;
	/**
	 * Public so the table annotation and any other user of the name share one constant.
	 */
	public static final String TABLE_NAME = "tblSecondaryPlacement";

	@DatabaseField(canBeNull = true, columnName = "name")
	private String _name;
	@DatabaseField(canBeNull = true, columnName = "comment")
	private String _comment;
	/**
	 * A null value means no lower limit in isValid; the same holds for _validTo as the upper
	 * limit.
	 */
	@DatabaseField(canBeNull = true, columnName = "valid_from", persisterClass = SfaDateType.class)
	private SfaDate _validFrom;
	@DatabaseField(canBeNull = true, columnName = "valid_to", persisterClass = SfaDateType.class)
	private SfaDate _validTo;
	/**
	 * Defaults to Active for a placement built in code; updateFromJson always overwrites it from
	 * the required State value.
	 */
	@DatabaseField(canBeNull = false, columnName = "state", persisterClass = SfaEnumType.class)
	private EntityState _state = EntityState.Active;
	@DatabaseField(canBeNull = true, columnName = "planned_by_id")
	private UUID _plannedById;
	/**
	 * PERMANENT is the value isPernament tests for; the column may be null.
	 */
	@DatabaseField(canBeNull = true, columnName = "origin", persisterClass = SfaEnumType.class)
	private SecondaryPlacementOrigin _origin;
	@DatabaseField(canBeNull = true, columnName = "create_datetime")
	private Date _createDatetime;
	/**
	 * Primitive flag columns like this one have no canBeNull; they hold false unless set, and
	 * updateFromJson also gives false for a missing or null value.
	 */
	@DatabaseField(columnName = "is_check_mandatory")
	private boolean _isCheckMandatory;
	@DatabaseField(canBeNull = true, columnName = "recurrence_mode", persisterClass = SfaEnumType.class)
	private RecurrenceMode _recurrenceMode;
	@DatabaseField(columnName = "collect_header_is_new")
	private boolean _collectHeaderIsNew;
	@DatabaseField(columnName = "collect_header_category")
	private boolean _collectHeaderCategory;
	@DatabaseField(columnName = "collect_header_size")
	private boolean _collectHeaderSize;
	@DatabaseField(columnName = "collect_header_status")
	private boolean _collectHeaderStatus;
	@DatabaseField(columnName = "collect_header_location")
	private boolean _collectHeaderLocation;
	@DatabaseField(columnName = "collect_header_photo")
	private boolean _collectHeaderPhoto;
	@DatabaseField(columnName = "collect_skus")
	private boolean _collectSkus;
	@DatabaseField(columnName = "is_visible_in_activity_if_check_done")
	private boolean _isVisibleInActivityIfCheckDone;
	@DatabaseField(canBeNull = true, columnName = "area_scopes_id")
	private UUID _areaScopesId;
	@DatabaseField(canBeNull = true, columnName = "questionnaire_id")
	private UUID _questionnaireId;
	/**
	 * Has a setter, unlike _questionnaireId, which is only ever set by updateFromJson.
	 */
	@DatabaseField(canBeNull = true, columnName = "instance_questionnaire_id")
	private UUID _instanceQuestionnaireId;

	public String getName() { return _name; }
	/**
	 * requestUpload gets the old value before it is overwritten; swapping the two statements would
	 * pass the new value twice, and every setter below keeps the same order.
	 */
	public void setName(String value) { requestUpload(_name, value); _name = value; }
	public String getComment() { return _comment; }
	public void setComment(String value) { requestUpload(_comment, value); _comment = value; }
	public SfaDate getValidFrom() { return _validFrom; }
	public void setValidFrom(SfaDate value) { requestUpload(_validFrom, value); _validFrom = value; }
	public SfaDate getValidTo() { return _validTo; }
	public void setValidTo(SfaDate value) { requestUpload(_validTo, value); _validTo = value; }
	public EntityState getState() { return _state; }
	public void setState(EntityState value) { requestUpload(_state, value); _state = value; }
	public UUID getPlannedById() { return _plannedById; }
	/**
	 * Stores only the id obtained through getNullableId, and requestUpload compares the old id
	 * with that id rather than with the User object.
	 */
	public void setPlannedBy(User value) { UUID id = getNullableId(value); requestUpload(_plannedById, id); _plannedById = id; }
	public SecondaryPlacementOrigin getOrigin() { return _origin; }
	public void setOrigin(SecondaryPlacementOrigin value) { requestUpload(_origin, value); _origin = value; }
	public Date getCreateDatetime() { return _createDatetime; }
	public void setCreateDatetime(Date value) { requestUpload(_createDatetime, value); _createDatetime = value; }
	public boolean getIsCheckMandatory() { return _isCheckMandatory; }
	public void setIsCheckMandatory(boolean value) { requestUpload(_isCheckMandatory, value); _isCheckMandatory = value; }
	public RecurrenceMode getRecurrenceMode() { return _recurrenceMode; }
	public void setRecurrenceMode(RecurrenceMode value) { requestUpload(_recurrenceMode, value); _recurrenceMode = value; }
	public boolean getCollectHeaderIsNew() { return _collectHeaderIsNew; }
	public void setCollectHeaderIsNew(boolean value) { requestUpload(_collectHeaderIsNew, value); _collectHeaderIsNew = value; }
	public boolean getCollectHeaderCategory() { return _collectHeaderCategory; }
	public void setCollectHeaderCategory(boolean value) { requestUpload(_collectHeaderCategory, value); _collectHeaderCategory = value; }
	public boolean getCollectHeaderSize() { return _collectHeaderSize; }
	public void setCollectHeaderSize(boolean value) { requestUpload(_collectHeaderSize, value); _collectHeaderSize = value; }
	public boolean getCollectHeaderStatus() { return _collectHeaderStatus; }
	public void setCollectHeaderStatus(boolean value) { requestUpload(_collectHeaderStatus, value); _collectHeaderStatus = value; }
	public boolean getCollectHeaderLocation() { return _collectHeaderLocation; }
	public void setCollectHeaderLocation(boolean value) { requestUpload(_collectHeaderLocation, value); _collectHeaderLocation = value; }
	public boolean getCollectHeaderPhoto() { return _collectHeaderPhoto; }
	public void setCollectHeaderPhoto(boolean value) { requestUpload(_collectHeaderPhoto, value); _collectHeaderPhoto = value; }
	public boolean getCollectSkus() { return _collectSkus; }
	public void setCollectSkus(boolean value) { requestUpload(_collectSkus, value); _collectSkus = value; }
	public boolean getIsVisibleInActivityIfCheckDone() { return _isVisibleInActivityIfCheckDone; }
	public void setIsVisibleInActivityIfCheckDone(boolean value) { requestUpload(_isVisibleInActivityIfCheckDone, value); _isVisibleInActivityIfCheckDone = value; }
	public UUID getAreaScopesId() { return _areaScopesId; }
	public void setAreaScopesId(UUID value) { requestUpload(_areaScopesId, value); _areaScopesId = value; }
	public UUID getQuestionnaireId() { return _questionnaireId; }
	public UUID getInstanceQuestionnaireId() { return _instanceQuestionnaireId; }
	public void setInstanceQuestionnaireId(UUID value) { requestUpload(_instanceQuestionnaireId, value); _instanceQuestionnaireId = value; }

	/**
	 * Excluded from flexjson serialization since it is derived from _origin; a null origin gives
	 * false.
	 */
	@JSON(include = false)
	public boolean isPernament()
	{
		return _origin == SecondaryPlacementOrigin.PERMANENT;
	}

	/**
	 * Valid on the date: from and to hold it, an open side counting as no limit.
	 */
	public boolean isValid(SfaDate date)
	{
		// Both ends are inclusive: with validFrom day 1 and validTo day 10, day 10 gives
		// validTo.compareTo(date) 0 and passes, while day 11 gives a negative result and fails; a
		// null date always fails.
		return date != null && (_validFrom == null || _validFrom.compareTo(date) <= 0) && (_validTo == null || _validTo.compareTo(date) >= 0);
	}

	public boolean isValid(ActivitySfa activity)
	{
		// The activity must not be null; an activity without a realization date yields false
		// through the null check above.
		return isValid(activity.getRealizationDate());
	}

	/**
	 * Whether a check is still due: a one-time placement has no valid check in any activity, any
	 * other none in this activity.
	 */
	public boolean canBeChecked(ActivitySfa activity)
	{
		// Returns true when the query finds no row. Only rows whose is_checked_and_valid is true
		// count, so an instance still null (not yet confirmed) does not block a check. The third
		// clause is null only for ONE_TIME; a null recurrence mode, like any other mode, takes the
		// activity filter.
		return getDao(SecondaryPlacementInstance.class).getByFilter(new IClause[] {
				new EqualFilter("secondary_placement_id", getId()), new EqualFilter("is_checked_and_valid", true),
				_recurrenceMode == RecurrenceMode.ONE_TIME ? null : new EqualFilter("activity_id", activity.getId()) }).isEmpty();
	}

	/**
	 * The active SKUs of the placement.
	 */
	@JSON(include = false)
	public List<SecondaryPlacementItem> getItems()
	{
		// Queries the item table on every call; the class keeps no cache of the items.
		return getDao(SecondaryPlacementItem.class).getByFilter(new IClause[] {
				new EqualFilter("secondary_placement_id", getId()), new EqualFilter("state", EntityState.Active) });
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException
	{
		// Fields are assigned directly, bypassing the setters, so loading server data does not
		// request an upload; Id and State are read as required, every other value as optional.
		setId(JsonUtility.GetUUID(json, "Id", false));
		_name = JsonUtility.GetString(json, "Name", true);
		_comment = JsonUtility.GetString(json, "Comment", true);
		_validFrom = JsonUtility.GetSfaDate(json, "ValidFrom", true);
		_validTo = JsonUtility.GetSfaDate(json, "ValidTo", true);
		_state = JsonUtility.GetEnum(json, "State", false, EntityState.class);
		_plannedById = JsonUtility.GetUUID(json, "PlannedById", true);
		_origin = JsonUtility.GetEnum(json, "Origin", true, SecondaryPlacementOrigin.class);
		_createDatetime = JsonUtility.GetDate(json, "CreateDatetime", true);
		// Boolean.TRUE.equals turns a missing or null value into false, which the primitive field
		// needs; the same pattern follows for each flag below.
		_isCheckMandatory = Boolean.TRUE.equals(JsonUtility.GetBoolean(json, "IsCheckMandatory", true));
		_recurrenceMode = JsonUtility.GetEnum(json, "RecurrenceMode", true, RecurrenceMode.class);
		_collectHeaderIsNew = Boolean.TRUE.equals(JsonUtility.GetBoolean(json, "CollectHeaderIsNew", true));
		_collectHeaderCategory = Boolean.TRUE.equals(JsonUtility.GetBoolean(json, "CollectHeaderCategory", true));
		_collectHeaderSize = Boolean.TRUE.equals(JsonUtility.GetBoolean(json, "CollectHeaderSize", true));
		_collectHeaderStatus = Boolean.TRUE.equals(JsonUtility.GetBoolean(json, "CollectHeaderStatus", true));
		_collectHeaderLocation = Boolean.TRUE.equals(JsonUtility.GetBoolean(json, "CollectHeaderLocation", true));
		_collectHeaderPhoto = Boolean.TRUE.equals(JsonUtility.GetBoolean(json, "CollectHeaderPhoto", true));
		_collectSkus = Boolean.TRUE.equals(JsonUtility.GetBoolean(json, "CollectSkus", true));
		_isVisibleInActivityIfCheckDone = Boolean.TRUE.equals(JsonUtility.GetBoolean(json, "IsVisibleInActivityIfCheckDone", true));
		_areaScopesId = JsonUtility.GetUUID(json, "AreaScopesId", true);
		_questionnaireId = JsonUtility.GetUUID(json, "QuestionnaireId", true);
		_instanceQuestionnaireId = JsonUtility.GetUUID(json, "InstanceQuestionnaireId", true);
		// Runs after every field is set, so the loaded row ends up marked as unchanged.
		setNotChanged();
	}
}
