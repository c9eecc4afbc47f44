/*
 * Records one placement's check within one activity. A row made on the device comes from the
 * two-argument constructor, which calls requestUpload so the new row is flagged for upload;
 * setters then flag each change, and updateFromJson loads a server copy and marks it unchanged.
 * getSecondaryPlacement and getSkus load the related placement and SKU rows through getDao each
 * time they are called.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;

import flexjson.JSON;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The check of a secondary placement in an activity (visit): whether the placement is new, and
 * whether it was checked and found valid (unknown, null, until the check is confirmed).
 */
@DatabaseTable(tableName = "tblSecondaryPlacementInstance")
public class SecondaryPlacementInstance extends UploadableEntity
{
	private static final long serialVersionUID = 1L;

	@DatabaseField(canBeNull = false, columnName = "activity_id", index = true)
	private UUID _activityId;
	@DatabaseField(canBeNull = false, columnName = "secondary_placement_id", index = true)
	private UUID _secondaryPlacementId;
	@DatabaseField(canBeNull = true, columnName = "is_new")
	private Boolean _isNew;
	@DatabaseField(canBeNull = true, columnName = "is_checked_and_valid")
	private Boolean _isCheckedAndValid;

	/**
	 * No-argument constructor that ORMLite needs to build rows read from the table.
	 */
	public SecondaryPlacementInstance()
	{
	}

	/**
	 * Both arguments must be non-null; the row takes their ids, and both flags stay null until
	 * set.
	 */
	public SecondaryPlacementInstance(ActivitySfa activity, SecondaryPlacement secondaryPlacement)
	{
		_activityId = activity.getId();
		_secondaryPlacementId = secondaryPlacement.getId();
		requestUpload();
	}

	public UUID getActivityId() { return _activityId; }
	public UUID getSecondaryPlacementId() { return _secondaryPlacementId; }
	@JSON(include = false)
	public SecondaryPlacement getSecondaryPlacement() { return getDao(SecondaryPlacement.class).load(_secondaryPlacementId); }
	public Boolean getIsNew() { return _isNew; }
	/**
	 * Takes a primitive, so code can only set true or false; null comes only from the table or
	 * JSON.
	 */
	public void setIsNew(boolean value) { requestUpload(_isNew, value); _isNew = value; }
	public Boolean isCheckedAndValid() { return _isCheckedAndValid; }
	/**
	 * Only ever sets true. Once this is set, the placement's canBeChecked finds this row and no
	 * longer allows a check.
	 */
	public void setIsCheckedAndValid() { requestUpload(_isCheckedAndValid, true); _isCheckedAndValid = true; }

	@JSON(include = false)
	public List<SecondaryPlacementInstanceSku> getSkus()
	{
		return getDao(SecondaryPlacementInstanceSku.class).getByFilter(new IClause[] { new EqualFilter("instance_id", getId()) });
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException
	{
		setId(JsonUtility.GetUUID(json, "Id", false));
		_activityId = JsonUtility.GetUUID(json, "ActivityId", false);
		_secondaryPlacementId = JsonUtility.GetUUID(json, "SecondaryPlacementId", false);
		_isNew = JsonUtility.GetBoolean(json, "IsNew", true);
		_isCheckedAndValid = JsonUtility.GetBoolean(json, "IsCheckedAndValid", true);
		setNotChanged();
	}
}
