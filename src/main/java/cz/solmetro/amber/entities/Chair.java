/*
 * Holds a chair row of tblChair that ties a name to a user and an org unit, filled from a server
 * JSON object by updateFromJson; toString gives the name, so that is what string conversion shows.
 */
package cz.solmetro.amber.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.utils.JsonUtility;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblChair")
public class Chair extends SfaEntity {
    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "name")
    private String _name;

    /**
     * Active for a new object; updateFromJson replaces it with whatever GetEnum returns for State.
     */
    @DatabaseField(columnName = "state", persisterClass = SfaEnumType.class)
    private EntityState _state = EntityState.Active;

    /**
     * Indexed, as is org_unit_id below, so lookups of chairs by user or by org unit can use an
     * index.
     */
    @DatabaseField(columnName = "user_id", index = true)
    private UUID _userId;

    @DatabaseField(columnName = "org_unit_id", index = true)
    private UUID _orgUnitId;

    public UUID getUserId() {
        return _userId;
    }

    public UUID getOrgUnitId() {
        return _orgUnitId;
    }

    public String getName() {
        return _name;
    }

    public EntityState getState() {
        return _state;
    }

    @Override
    public String toString() {
        return _name;
    }

    @Override
    public void updateFromJson(JSONObject json) throws JSONException {
        setId(JsonUtility.GetUUID(json, "Id", false));
        _name = JsonUtility.GetString(json, "Name", true);
        _state = JsonUtility.GetEnum(json, "State", true, EntityState.class);
        _userId = JsonUtility.GetUUID(json, "UserId", true);
        _orgUnitId = JsonUtility.GetUUID(json, "OrgUnitId", true);
    }
}
