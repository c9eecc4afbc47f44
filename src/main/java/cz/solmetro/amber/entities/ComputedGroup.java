/*
 * Stores a computed group's name, description, state, group kind and org unit scope as an ORMLite
 * entity in tblComputedGroup, with column names gathered in Fields. Setters pass old and new
 * values to requestUpload; name, description and state also pass a descriptor from Properties
 * carrying a label resource id, while the two id setters do not. updateFromJson assigns server
 * data through updateProperties without calling requestUpload, and getJsonData wraps the current
 * fields in an immutable Json snapshot.
 */
package cz.solmetro.amber.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.R;
import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.StringProperty;
import cz.solmetro.amber.utils.JsonUtility;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = ComputedGroup.Fields.TABLE_NAME)
public class ComputedGroup extends UploadableEntity implements IJsonProvider
{
    private static final long serialVersionUID = -6216944925267766009L;
    
    /**
     * Extends the base Fields, so inherited column name constants are reachable through this class
     * alongside these.
     */
    public static class Fields extends UploadableEntity.Fields
    {
    	public static final String TABLE_NAME = "tblComputedGroup";
 
        public static final String NAME = "name";
        public static final String DESCRIPTION = "description";
        public static final String STATE = "state";
        public static final String GROUP_KIND_ID = "group_kind_id";
        public static final String ORG_UNIT_SCOPE_ID = "org_unit_scope_id";
    }
    
    /**
     * Property descriptors with label resource ids; STATE formats its value with
     * DefaultContextNameFormatter.
     */
    public static class Properties
    {
        public static final StringProperty NAME = 
                new StringProperty(R.string.name);
        
        public static final StringProperty DESCRIPTION = 
                new StringProperty(R.string.description);

        public static final EntityObjectProperty<EntityState> STATE = 
                new EntityObjectProperty<EntityState>(R.string.state, new DefaultContextNameFormatter());
    }

    @DatabaseField(canBeNull = false, columnName = Fields.NAME)
    private String _name;
    
    /**
     * Description is the only nullable column here.
     */
    @DatabaseField(canBeNull = true, columnName = Fields.DESCRIPTION)
    private String _description;

    @DatabaseField(canBeNull = false, columnName = Fields.STATE, persisterClass = SfaEnumType.class)
    private EntityState _state;
    
    @DatabaseField(canBeNull = false, columnName = Fields.GROUP_KIND_ID)
    private UUID _groupKindId;

    @DatabaseField(canBeNull = false, columnName = Fields.ORG_UNIT_SCOPE_ID)
    private UUID _orgUnitScopeId;

    public String getName()
    {
        return _name;
    }

    public void setName(String value) 
    {
    	// Arguments evaluate left to right, so the old name is captured before the assignment in
    	// the third argument stores and passes the new one.
    	requestUpload(Properties.NAME, _name, _name = value);
    }

    public String getDescription() 
    {
        return _description;
    }

    public void setDescription(String value) 
    {
    	requestUpload(Properties.DESCRIPTION, _description, _description = value);
    }
    
    public EntityState getState()
    {
        return _state;
    }
    
    public void setState(EntityState value)
    {
        requestUpload(Properties.STATE, _state, _state = value);
    }

    public UUID getGroupKindId()
    {
        return _groupKindId;
    }
    
    public void setGroupKindId(UUID value)
    {
        // Unlike name, description and state, the id setters pass no property descriptor.
        requestUpload(_groupKindId, _groupKindId = value);
    }

    public UUID getOrgUnitScopeId()
    {
        return _orgUnitScopeId;
    }
    
    public void setOrgUnitScopeId(UUID value)
    {
        requestUpload(_orgUnitScopeId, _orgUnitScopeId = value);
    }

    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException 
    {
    	// Every key except Description is read with isMandatory false; Description passes true.
    	Boolean isMandatory = false;

        setId(JsonUtility.GetUUID(json, "Id", isMandatory));

        updateProperties(
        		JsonUtility.GetString(json, "Name", isMandatory),
        		JsonUtility.GetString(json, "Description", true),
        		JsonUtility.GetEnum(json, "State", isMandatory, EntityState.class),
        		JsonUtility.GetUUID(json, "GroupKindId", isMandatory),
        		JsonUtility.GetUUID(json, "OrgUnitScopeId", isMandatory));
    }
    
    public void updateProperties(
            String name,
            String description,
            EntityState state,
            UUID groupKindId,
            UUID orgUnitScopeId)
    {
        // Direct assignments that bypass requestUpload, so applying server data is not recorded as
        // a change here.
        _name = name;
        _description = description;
        _state = state;
        _groupKindId = groupKindId;
        _orgUnitScopeId = orgUnitScopeId;
    }

    @Override
    public void finishUpload() 
    {
        // Only calls setNotChanged; unlike Blob there is no sync state to advance.
        setNotChanged();
    }

	@Override
    public Object getJsonData() 
    {
	    return new Json(this);
    }

	/**
	 * The final fields are copied from the entity at construction, so later setter calls on the
	 * group do not alter an existing Json.
	 */
	public static class Json extends SfaEntity.Json
	{
		public final String name;
		public final String description;
		public final EntityState state;
		public final UUID groupKindId;
		public final UUID orgUnitScopeId;

    	public Json(ComputedGroup computedGroup) 
    	{
    	    super(computedGroup);

    	    name = computedGroup._name;
    	    description = computedGroup._description;
    	    state = computedGroup._state;
    	    groupKindId = computedGroup._groupKindId;
    	    orgUnitScopeId = computedGroup._orgUnitScopeId;
	    }
	}

}
