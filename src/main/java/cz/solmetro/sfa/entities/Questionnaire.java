/*
 * Maps a questionnaire row on top of the code-table base fields; updateFromJson lets the base
 * class read its own fields first and then adds type, mandatory flag, validity, recurrence, area
 * scope and visibility.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.base.CodeTableBase;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A questionnaire: its type, validity, recurrence, the customers (scope) and areas it is for.
 */
@DatabaseTable(tableName = "tblQuestionnaire")
public class Questionnaire extends CodeTableBase
{
	private static final long serialVersionUID = 1L;

	@DatabaseField(canBeNull = true, columnName = "type", persisterClass = SfaEnumType.class)
	private QuestionnaireType _type;
	/**
	 * Primitive and non-null, so a missing or null JSON value turns false; the visibility flag
	 * below works the same way.
	 */
	@DatabaseField(canBeNull = false, columnName = "mandatory")
	private boolean _mandatory;
	@DatabaseField(canBeNull = true, columnName = "valid_from", persisterClass = SfaDateType.class)
	private SfaDate _validFrom;
	@DatabaseField(canBeNull = true, columnName = "valid_to", persisterClass = SfaDateType.class)
	private SfaDate _validTo;
	@DatabaseField(canBeNull = true, columnName = "recurrence_mode", persisterClass = SfaEnumType.class)
	private RecurrenceMode _recurrenceMode;
	/**
	 * Only the id of the area scope set is kept; nothing here loads it.
	 */
	@DatabaseField(canBeNull = true, columnName = "area_scopes_id")
	private UUID _areaScopesId;
	@DatabaseField(canBeNull = false, columnName = "is_visible_in_activity_if_check_done")
	private boolean _isVisibleInActivityIfCheckDone;

	public QuestionnaireType getType() { return _type; }
	public boolean isMandatory() { return _mandatory; }
	public SfaDate getValidFrom() { return _validFrom; }
	public SfaDate getValidTo() { return _validTo; }
	public RecurrenceMode getRecurrenceMode() { return _recurrenceMode; }

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
	{
		// Reads the base class's fields first; its SQLException and SfaException pass through to
		// the caller.
		super.updateFromJson(json);
		_type = JsonUtility.GetEnum(json, "Type", true, QuestionnaireType.class);
		// Boolean.TRUE.equals turns both null and false into false, so only an explicit true sets
		// the flag.
		_mandatory = Boolean.TRUE.equals(JsonUtility.GetBoolean(json, "Mandatory", true));
		_validFrom = JsonUtility.GetSfaDate(json, "ValidFrom", true);
		_validTo = JsonUtility.GetSfaDate(json, "ValidTo", true);
		_recurrenceMode = JsonUtility.GetEnum(json, "RecurrenceMode", true, RecurrenceMode.class);
		_areaScopesId = JsonUtility.GetUUID(json, "AreaScopesId", true);
		_isVisibleInActivityIfCheckDone = Boolean.TRUE.equals(JsonUtility.GetBoolean(json, "IsVisibleInActivityIfCheckDone", true));
	}
}
