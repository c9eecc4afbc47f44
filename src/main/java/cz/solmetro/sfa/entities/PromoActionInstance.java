/*
 * Records the check of one promo action within one activity, linking the two by id. A new instance
 * built from an activity and an action requests upload at once, while one filled from server JSON
 * is set not changed; find looks up the existing instance for a pair of ids.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.SfaApp;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The check of a promo action in an activity (visit); whether it was checked and found valid is
 * unknown (null) until it is evaluated.
 */
@DatabaseTable(tableName = "tblPromoActionInstance")
public class PromoActionInstance extends UploadableEntity
{
	private static final long serialVersionUID = 1L;

	@DatabaseField(canBeNull = false, columnName = "activity_id", index = true)
	private UUID _activityId;
	@DatabaseField(canBeNull = false, columnName = "promo_action_id")
	private UUID _promoActionId;
	@DatabaseField(canBeNull = true, columnName = "is_checked_and_valid")
	private Boolean _isCheckedAndValid;

	public PromoActionInstance()
	{
	}

	/**
	 * Reads only the ids of the activity and the action, so neither may be null.
	 */
	public PromoActionInstance(ActivitySfa activity, PromoAction promoAction)
	{
		_activityId = activity.getId();
		_promoActionId = promoAction.getId();
		requestUpload();
	}

	/**
	 * The instance of the action in the activity, null while the action was not checked there.
	 */
	public static PromoActionInstance find(UUID activityId, UUID promoActionId)
	{
		// Several instances for the same pair are not prevented here; only the first one the query
		// returns is used.
		List<PromoActionInstance> found = SfaApp.getInstance().getDao(PromoActionInstance.class).getByFilter(new IClause[] {
				new EqualFilter("activity_id", activityId), new EqualFilter("promo_action_id", promoActionId) });
		return found.isEmpty() ? null : found.get(0);
	}

	public UUID getActivityId() { return _activityId; }
	public UUID getPromoActionId() { return _promoActionId; }
	public Boolean isCheckedAndValid() { return _isCheckedAndValid; }

	@Override
	public void updateFromJson(JSONObject json) throws JSONException
	{
		setId(JsonUtility.GetUUID(json, "Id", false));
		_activityId = JsonUtility.GetUUID(json, "ActivityId", false);
		_promoActionId = JsonUtility.GetUUID(json, "PromoActionId", false);
		_isCheckedAndValid = JsonUtility.GetBoolean(json, "IsCheckedAndValid", true);
		// Runs after every field is set, so the values just read are not left marked as changed,
		// unlike the constructor that requests upload.
		setNotChanged();
	}
}
