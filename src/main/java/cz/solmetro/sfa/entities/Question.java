/*
 * Maps one question row, filled from server JSON by updateFromJson; a question links to its
 * questionnaire by id and, as a sub-question, to its parent question.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A question of a questionnaire; a sub-question names its parent question.
 */
@DatabaseTable(tableName = "tblQuestion")
public class Question extends SfaEntity
{
	private static final long serialVersionUID = 1L;

	@DatabaseField(canBeNull = false, columnName = "questionnaire_uid", index = true)
	private UUID _questionnaireUid;
	/**
	 * Null for a top-level question.
	 */
	@DatabaseField(canBeNull = true, columnName = "parent_question_uid")
	private UUID _parentQuestionUid;
	@DatabaseField(canBeNull = true, columnName = "question_text")
	private String _questionText;
	@DatabaseField(canBeNull = true, columnName = "type")
	private String _type;
	@DatabaseField(canBeNull = true, columnName = "description")
	private String _description;
	/**
	 * The options are kept as one text; nothing here splits or checks them.
	 */
	@DatabaseField(canBeNull = true, columnName = "options")
	private String _options;
	/**
	 * Boxed, so a question sent without a position keeps null instead of 0.
	 */
	@DatabaseField(canBeNull = true, columnName = "position")
	private Integer _position;
	@DatabaseField(canBeNull = true, columnName = "state", persisterClass = SfaEnumType.class)
	private EntityState _state;

	@Override
	public void updateFromJson(JSONObject json) throws JSONException
	{
		// Only Id and QuestionnaireUid are read as required, matching the one non-null column
		// besides the id; state and all the rest may be null.
		setId(JsonUtility.GetUUID(json, "Id", false));
		_questionnaireUid = JsonUtility.GetUUID(json, "QuestionnaireUid", false);
		_parentQuestionUid = JsonUtility.GetUUID(json, "ParentQuestionUid", true);
		_questionText = JsonUtility.GetString(json, "QuestionText", true);
		_type = JsonUtility.GetString(json, "Type", true);
		_description = JsonUtility.GetString(json, "Description", true);
		_options = JsonUtility.GetString(json, "Options", true);
		_position = JsonUtility.GetInteger(json, "Position", true);
		_state = JsonUtility.GetEnum(json, "State", true, EntityState.class);
	}
}
