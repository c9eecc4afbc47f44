/*
 * Maps one answer row, tying a question to an activity's questionnaire by ids, filled from server
 * JSON by updateFromJson.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to a question in an activity's questionnaire: text, chosen options or a number.
 */
@DatabaseTable(tableName = "tblQuestionResult")
public class QuestionResult extends SfaEntity
{
	private static final long serialVersionUID = 1L;

	@DatabaseField(canBeNull = false, columnName = "activity_questionnaire_uid", index = true)
	private UUID _activityQuestionnaireUid;
	@DatabaseField(canBeNull = false, columnName = "question_uid")
	private UUID _questionUid;
	@DatabaseField(canBeNull = true, columnName = "state", persisterClass = SfaEnumType.class)
	private EntityState _state;
	/**
	 * Three value columns of different types; nothing here forces exactly one of them to be set
	 * for a given answer.
	 */
	@DatabaseField(canBeNull = true, columnName = "string_value")
	private String _stringValue;
	/**
	 * The chosen options are kept as a single text, as Question keeps its offered options.
	 */
	@DatabaseField(canBeNull = true, columnName = "options_value")
	private String _optionsValue;
	@DatabaseField(canBeNull = true, columnName = "decimal_value", persisterClass = SfaDecimalType.class)
	private SfaDecimal _decimalValue;

	@Override
	public void updateFromJson(JSONObject json) throws JSONException
	{
		// The two link ids are read as required, matching their non-null columns; state and the
		// three values may arrive null and are kept so.
		setId(JsonUtility.GetUUID(json, "Id", false));
		_activityQuestionnaireUid = JsonUtility.GetUUID(json, "ActivityQuestionnaireUid", false);
		_questionUid = JsonUtility.GetUUID(json, "QuestionUid", false);
		_state = JsonUtility.GetEnum(json, "State", true, EntityState.class);
		_stringValue = JsonUtility.GetString(json, "StringValue", true);
		_optionsValue = JsonUtility.GetString(json, "OptionsValue", true);
		_decimalValue = JsonUtility.GetSfaDecimal(json, "DecimalValue", true);
	}
}
