/*
 * Maps one organisation-unit setting row to its table through ORMLite annotations and fills it
 * from server JSON. updateFromJson reads every field from the JSON object and hands them all to
 * updateProperties, which overwrites the whole state in one step. The value columns are all
 * nullable and have their own typed getters, while the setting type, scope, priority and state
 * columns are required. getSettingType resolves the stored type id into its entity on demand
 * through the DAO.
 */
package cz.solmetro.amber.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.utils.JsonUtility;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = OrgUnitSetting.Fields.TABLE_NAME)
public class OrgUnitSetting extends SfaEntity {

	private static final long serialVersionUID = -5819418088230096531L;
	
	/**
	 * Table and column names sit in constants, so the field annotations and any queries built
	 * elsewhere use the same strings.
	 */
	public static class Fields extends SfaEntity.Fields {
		public static final String TABLE_NAME = "tblOrgUnitSetting";

		public static final String SETTING_TYPE_ID = "setting_type_id";
		public static final String ORG_UNIT_SCOPE_ID = "org_unit_scope_id";
		public static final String VALUE_STRING = "value_string";
		public static final String VALUE_DECIMAL = "value_decimal";
		public static final String VALUE_GUID = "value_guid";
		public static final String VALUE_DATETIME = "value_datetime";
		public static final String PRIORITY = "priority";
		public static final String STATE = "state";
	}			
	
	/**
	 * index=true asks ORMLite to create a database index on this column, which speeds up lookups
	 * by setting type.
	 */
	@DatabaseField(columnName = Fields.SETTING_TYPE_ID, canBeNull = false, index=true)
	private UUID _settingTypeId; 
	public UUID getSettingTypeId() { 
		return this._settingTypeId; 
	}

	/**
	 * Loads through the DAO on every call and keeps no cached reference, so it returns whatever
	 * the DAO load gives for the current id.
	 */
	public OrgUnitSettingType getSettingType() {
		return getDao(OrgUnitSettingType.class).load(_settingTypeId);
	}
	
	@DatabaseField(columnName = Fields.ORG_UNIT_SCOPE_ID, canBeNull = false)
	private UUID _orgUnitScopeId;
	public UUID getOrgUnitScopeId() { return this._orgUnitScopeId; }
	
	/**
	 * The four value columns may each be null; the decimal and date columns use custom persister
	 * classes to convert between SfaDecimal or SfaDate and the stored column value.
	 */
	@DatabaseField(columnName = Fields.VALUE_STRING, canBeNull = true)
	private String _valueString;
	public String getValueString() { return this._valueString; }
	
	@DatabaseField(columnName = Fields.VALUE_DECIMAL, canBeNull = true, persisterClass = SfaDecimalType.class)
	private SfaDecimal _valueDecimal;
	public SfaDecimal getValueDecimal() { return this._valueDecimal; }
	
	@DatabaseField(columnName = Fields.VALUE_GUID, canBeNull = true)
	private UUID _valueGuid;
	public UUID getValueGuid() { return this._valueGuid; }
	
	@DatabaseField(columnName = Fields.VALUE_DATETIME, canBeNull = true, persisterClass = SfaDateType.class)
	private SfaDate _valueDatetime;
	public SfaDate getValueDatetime() { return this._valueDatetime; }
	
	@DatabaseField(columnName = Fields.PRIORITY, canBeNull = false)
	private int _priority;
	public int getPriority() { return this._priority; }
	
	@DatabaseField(columnName = Fields.STATE, canBeNull = false, persisterClass = SfaEnumType.class)
	private EntityState _state;
	public EntityState getState() { return this._state; }
	
	@Override
	public void updateFromJson(JSONObject item) throws JSONException, SQLException, SfaException {
		UUID id = JsonUtility.GetUUID(item, "Id", false);
		// The id is set before the other fields are read, so it is already applied even if a later
		// read throws.
		setId(id);
		UUID settingTypeId = JsonUtility.GetUUID(item, "SettingTypeId", false);
		UUID orgUnitScopeId = JsonUtility.GetUUID(item, "OrgUnitScopeId", false);
		String valueString = JsonUtility.GetString(item, "ValueString");
		// The value fields pass true as the JsonUtility flag, while the id, type, scope, priority
		// and state pass false, which matches the canBeNull settings on their columns.
		SfaDecimal valueDecimal = JsonUtility.GetSfaDecimal(item, "ValueDecimal", true);
		UUID valueGuid = JsonUtility.GetUUID(item, "ValueGuid", true);		
		SfaDate valueDatetime = JsonUtility.GetSfaDate(item, "ValueDatetime", true);
		int priority = JsonUtility.GetInteger(item, "Priority", false);
		EntityState state = JsonUtility.GetEnum(item, "State", false, EntityState.class);
		// All fields are replaced together, so a key that is absent or null in the JSON overwrites
		// any earlier value.
		updateProperties(settingTypeId, orgUnitScopeId, valueString, valueDecimal, valueGuid, valueDatetime, priority, state);
		
	}
	
	/**
	 * Assigns the arguments without any checks; a null passed for a required column is only
	 * rejected later, when the row is written.
	 */
	public void updateProperties(UUID settingTypeId, UUID orgUnitScopeId, String valueString, SfaDecimal valueDecimal, UUID valueGuid, SfaDate valueDatetime, int priority, EntityState state) {
		this._settingTypeId = settingTypeId;
		this._orgUnitScopeId = orgUnitScopeId;
		this._valueString = valueString;
		this._valueDecimal = valueDecimal;
		this._valueGuid = valueGuid;
		this._valueDatetime = valueDatetime;
		this._priority = priority;
		this._state = state;
		
	}
	
}
