/*
 * Maps a tenant row with its name, database schema suffix and state, filled from a server JSON
 * object, and implements ITenant by exposing the name and the suffix. deactivate is the only
 * method here that writes back to the database.
 */
package cz.solmetro.amber.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.utils.JsonUtility;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tenant row of the master database; each active tenant has a database of its own.
 */
@DatabaseTable(tableName = "tblTenant")
public class Tenant extends SfaEntity implements cz.solmetro.amber.dao.ITenant {
    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "name")
    private String _name;
    @DatabaseField(columnName = "db_schema_suffix")
    private String _dbSchemaSuffix;
    /**
     * Active for a new object until updateFromJson or deactivate replaces it.
     */
    @DatabaseField(columnName = "state", persisterClass = SfaEnumType.class)
    private EntityState _state = EntityState.Active;

    @Override
    public String getName() { return _name; }
    @Override
    public String getDbSchemaSuffix() { return _dbSchemaSuffix; }
    public EntityState getState() { return _state; }

    /**
     * Marks the tenant inactive in the master database.
     */
    public void deactivate() {
        // The state is set before save() so the stored row already carries Inactive.
        _state = EntityState.Inactive;
        save();
    }

    @Override
    public void updateFromJson(JSONObject json) throws JSONException {
        setId(JsonUtility.GetUUID(json, "Id", false));
        _name = JsonUtility.GetString(json, "Name", true);
        _dbSchemaSuffix = JsonUtility.GetString(json, "DbSchemaSuffix", true);
        _state = JsonUtility.GetEnum(json, "State", true, EntityState.class);
    }
}
