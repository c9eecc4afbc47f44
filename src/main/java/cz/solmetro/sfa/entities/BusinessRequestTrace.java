/*
 * Links a business request to the activity where it was evaluated. updateFromJson fills it from
 * server JSON, and it is stored in tblBusinessRequestTrace. It has getters and no setters, so only
 * that method changes its values.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A record that a business request was evaluated in an activity.
 */
@DatabaseTable(tableName = "tblBusinessRequestTrace")
public class BusinessRequestTrace extends SfaEntity
{
	private static final long serialVersionUID = 1L;

	@DatabaseField(canBeNull = true, columnName = "request_id")
	private UUID _requestId;
	@DatabaseField(canBeNull = true, columnName = "evaluated_in_activity_id")
	private UUID _evaluatedInActivityId;

	public UUID getRequestId() { return _requestId; }
	public UUID getEvaluatedInActivityId() { return _evaluatedInActivityId; }

	@Override
	public void updateFromJson(JSONObject json) throws JSONException
	{
		// Only Id is read with the flag false. Both links are read with true and go into columns
		// that allow null.
		setId(JsonUtility.GetUUID(json, "Id", false));
		_requestId = JsonUtility.GetUUID(json, "RequestId", true);
		_evaluatedInActivityId = JsonUtility.GetUUID(json, "EvaluatedInActivityId", true);
	}
}
