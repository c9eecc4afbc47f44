/*
 * A record loaded from server JSON by updateFromJson; it has no getters or setters of its own, so
 * the class only carries the data into its table. Only the id and the parent id are required; the
 * org unit, customer, related entity and last run time may be absent.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * When a scheduled item (e.g. a questionnaire) last ran for a customer in an area.
 */
@DatabaseTable(tableName = "tblSchedulingTriggerSfaTrace")
public class SchedulingTriggerSfaTrace extends SfaEntity
{
	private static final long serialVersionUID = 1L;

	/**
	 * Indexed and non-null; updateFromJson reads ParentId with the flag false, matching the
	 * column's canBeNull, as it does for every field here.
	 */
	@DatabaseField(canBeNull = false, columnName = "parent_id", index = true)
	private UUID _parentId;
	@DatabaseField(canBeNull = true, columnName = "org_unit_id")
	private UUID _orgUnitId;
	@DatabaseField(canBeNull = true, columnName = "customer_id")
	private UUID _customerId;
	@DatabaseField(canBeNull = true, columnName = "related_entity_id")
	private UUID _relatedEntityId;
	@DatabaseField(canBeNull = true, columnName = "last_run_date_time")
	private Date _lastRunDateTime;

	@Override
	public void updateFromJson(JSONObject json) throws JSONException
	{
		setId(JsonUtility.GetUUID(json, "Id", false));
		_parentId = JsonUtility.GetUUID(json, "ParentId", false);
		_orgUnitId = JsonUtility.GetUUID(json, "OrgUnitId", true);
		_customerId = JsonUtility.GetUUID(json, "CustomerId", true);
		_relatedEntityId = JsonUtility.GetUUID(json, "RelatedEntityId", true);
		_lastRunDateTime = JsonUtility.GetDate(json, "LastRunDateTime", true);
	}
}
