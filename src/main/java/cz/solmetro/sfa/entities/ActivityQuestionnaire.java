/*
 * Records a questionnaire answered during an activity in tblActivityQuestionnaire. Only the
 * questionnaire id has a getter, and all values are set from server JSON in updateFromJson, where
 * the activity and questionnaire ids are required.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A questionnaire filled in an activity for a customer, optionally for a related entity (e.g. a
 * store check) and SKU; its results are the QuestionResult rows.
 */
@DatabaseTable(tableName = "tblActivityQuestionnaire")
public class ActivityQuestionnaire extends SfaEntity
{
	private static final long serialVersionUID = 1L;

	/**
	 * Indexed for lookups by activity id.
	 */
	@DatabaseField(canBeNull = false, columnName = "activity_uid", index = true)
	private UUID _activityUid;
	@DatabaseField(canBeNull = false, columnName = "questionnaire_uid")
	private UUID _questionnaireUid;
	@DatabaseField(canBeNull = true, columnName = "customer_uid")
	private UUID _customerUid;
	@DatabaseField(canBeNull = true, columnName = "related_entity_id")
	private UUID _relatedEntityId;
	@DatabaseField(canBeNull = true, columnName = "related_sku_id")
	private UUID _relatedSkuId;
	/**
	 * Persisted through SfaEnumType; it stays null when no completion state was sent.
	 */
	@DatabaseField(canBeNull = true, columnName = "completion_state", persisterClass = SfaEnumType.class)
	private ActivityQuestionnaireCompletionState _completionState;
	@DatabaseField(canBeNull = true, columnName = "completion_date")
	private Date _completionDate;

	public UUID getQuestionnaireUid() { return _questionnaireUid; }

	@Override
	public void updateFromJson(JSONObject json) throws JSONException
	{
		// Id, ActivityUid and QuestionnaireUid pass false, matching their non-null columns. The
		// remaining links, the completion state and the completion date pass true and may be null.
		setId(JsonUtility.GetUUID(json, "Id", false));
		_activityUid = JsonUtility.GetUUID(json, "ActivityUid", false);
		_questionnaireUid = JsonUtility.GetUUID(json, "QuestionnaireUid", false);
		_customerUid = JsonUtility.GetUUID(json, "CustomerUid", true);
		_relatedEntityId = JsonUtility.GetUUID(json, "RelatedEntityId", true);
		_relatedSkuId = JsonUtility.GetUUID(json, "RelatedSkuId", true);
		_completionState = JsonUtility.GetEnum(json, "CompletionState", true, ActivityQuestionnaireCompletionState.class);
		_completionDate = JsonUtility.GetDate(json, "CompletionDate", true);
	}
}
