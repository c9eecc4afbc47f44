/*
 * Extends the shared code-table base with a category, an icon id and two flags read from the
 * server. The static accessors load two fixed catalog rows through the SfaApp singleton's DAO,
 * since no entity instance is at hand there. updateFromJson lets the base class read its fields
 * first, then adds this class's columns and finally calls setNotChanged.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.base.CodeTableBase;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Type of an activity (e.g. visit, acquisition visit, meeting), business or non-business.
 */
@DatabaseTable(tableName = "tblActivityType")
public class ActivityType extends CodeTableBase
{
	private static final long serialVersionUID = 1L;

	@DatabaseField(canBeNull = true, columnName = "category", persisterClass = SfaEnumType.class)
	private ActivityTypeCategory _category;
	@DatabaseField(canBeNull = true, columnName = "icon_id")
	private UUID _iconId;
	@DatabaseField(columnName = "workday_must_be_started")
	private boolean _workdayMustBeStarted;
	@DatabaseField(columnName = "excluded_from_map")
	private boolean _excludedFromMap;

	/**
	 * Returns whatever the DAO load yields for the VISIT catalog id; nothing here checks that the
	 * row exists.
	 */
	public static ActivityType getVisitType() {
		return SfaApp.getInstance().getDao(ActivityType.class).load(CatalogContainer.ActivityTypes.VISIT);
	}

	public static ActivityType getAcquisitionVisitType() {
		return SfaApp.getInstance().getDao(ActivityType.class).load(CatalogContainer.ActivityTypes.ACQUISITION_VISIT);
	}

	public ActivityTypeCategory getCategory() { return _category; }
	public UUID getIconId() { return _iconId; }
	public boolean getWorkdayMustBeStarted() { return _workdayMustBeStarted; }
	public boolean getExcludedFromMap() { return _excludedFromMap; }

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
	{
		super.updateFromJson(json);
		_category = JsonUtility.GetEnum(json, "Category", true, ActivityTypeCategory.class);
		_iconId = JsonUtility.GetUUID(json, "IconId", true);
		// Boolean.TRUE.equals maps a missing or null flag to false, so JSON without
		// WorkdayMustBeStarted yields false rather than failing when unboxed into the primitive
		// field.
		_workdayMustBeStarted = Boolean.TRUE.equals(JsonUtility.GetBoolean(json, "WorkdayMustBeStarted", true));
		_excludedFromMap = Boolean.TRUE.equals(JsonUtility.GetBoolean(json, "ExcludedFromMap", true));
		setNotChanged();
	}
}
