/*
 * Provides the code, name, description and state columns shared by catalogue entities, stored
 * through ORMLite field annotations and exchanged with the server as JSON. Each setter hands the
 * old and the new value to requestUpload before storing the new one, while updateFromJson writes
 * the fields directly and ends with setNotChanged. getJsonData wraps the entity in the nested Json
 * class, whose public final fields are copied from the getters when it is built. Fields names the
 * columns for subclasses and queries.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Catalogue row with a code, a name, a description and a state.
 */
public abstract class CodeTableBase extends UploadableEntity implements INameProvider
{
	private static final long serialVersionUID = 1L;

	/**
	 * Extends UploadableEntity.Fields so one Fields class reaches both the inherited column names
	 * and these; HierarchyCodeTableBase.Fields extends it the same way.
	 */
	public static class Fields extends UploadableEntity.Fields
	{
		public static final String CODE = "code";
		public static final String NAME = "name";
		public static final String DESCRIPTION = "description";
		public static final String STATE = "state";
	}

	@DatabaseField(canBeNull = true, columnName = Fields.CODE)
	private String _code;

	@DatabaseField(canBeNull = true, columnName = Fields.NAME)
	private String _name;

	@DatabaseField(canBeNull = true, columnName = Fields.DESCRIPTION)
	private String _description;

	@DatabaseField(canBeNull = true, columnName = Fields.STATE, persisterClass = SfaEnumType.class)
	private EntityState _state = EntityState.Active;

	public String getCode()
	{
		return _code;
	}

	public void setCode(String code)
	{
		// The old value is read before the assignment; swapping the two lines would give
		// requestUpload the new value as both arguments. The other setters keep the same order.
		requestUpload(_code, code);
		_code = code;
	}

	@Override
	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		requestUpload(_name, name);
		_name = name;
	}

	public String getDescription()
	{
		return _description;
	}

	public void setDescription(String description)
	{
		requestUpload(_description, description);
		_description = description;
	}

	public EntityState getState()
	{
		return _state;
	}

	public void setState(EntityState state)
	{
		requestUpload(_state, state);
		_state = state;
	}

	@Override
	public String toString()
	{
		// Returns the name as is, which may be null since the column allows null.
		return _name;
	}

	/**
	 * Reads Id, Code, Name, Description and State without marking the row changed.
	 */
	@Override
	public void updateFromJson(JSONObject object) throws JSONException, SQLException, SfaException
	{
		setId(JsonUtility.GetUUID(object, "Id", false));
		_code = JsonUtility.GetString(object, "Code", true);
		_name = JsonUtility.GetString(object, "Name", true);
		_description = JsonUtility.GetString(object, "Description", true);
		_state = JsonUtility.GetEnum(object, "State", true, EntityState.class);
		// Runs after all the assignments, including setId, and none of those assignments go
		// through the setters.
		setNotChanged();
	}

	@Override
	public Object getJsonData()
	{
		return new Json(this);
	}

	public static class Json extends SfaEntity.Json
	{
		public final String code;
		public final String name;
		public final String description;
		public final EntityState state;

		public Json(CodeTableBase entity)
		{
			super(entity);
			code = entity.getCode();
			name = entity.getName();
			description = entity.getDescription();
			state = entity.getState();
		}
	}
}
