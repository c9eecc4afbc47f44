/*
 * Maps an org unit row of tblOrgUnit: its place in the unit tree through a parent id, a hierarchy
 * index and a path, optional coordinates, and whether the unit belongs to the current user.
 * updateFromJson overwrites every field from a server JSON object, and the getters only return
 * what it stored.
 */
package cz.solmetro.amber.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.utils.JsonUtility;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblOrgUnit")
public class OrgUnit extends SfaEntity {
    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "name")
    private String _name;
    @DatabaseField(columnName = "code")
    private String _code;
    /**
     * Indexed for lookups of units by their parent.
     */
    @DatabaseField(columnName = "parent_id", index = true)
    private UUID _parentId;
    @DatabaseField(columnName = "hierarchy_index")
    private int _hierarchyIndex;
    @DatabaseField(columnName = "hierarchy_path")
    private String _hierarchyPath;
    /**
     * Boxed Double, so a unit without coordinates keeps null here instead of 0.0.
     */
    @DatabaseField(columnName = "latitude")
    private Double _latitude;
    @DatabaseField(columnName = "longitude")
    private Double _longitude;
    /**
     * Set by the server: the unit is one of the current user's own units.
     */
    @DatabaseField(columnName = "is_for_current_user")
    private boolean _isForCurrentUser;
    @DatabaseField(columnName = "state", persisterClass = SfaEnumType.class)
    private EntityState _state = EntityState.Active;

    public String getName() { return _name; }
    public String getCode() { return _code; }
    public UUID getParentId() { return _parentId; }
    public int getHierarchyIndex() { return _hierarchyIndex; }
    public String getHierarchyPath() { return _hierarchyPath; }
    public Double getLatitude() { return _latitude; }
    public Double getLongitude() { return _longitude; }
    public boolean isForCurrentUser() { return _isForCurrentUser; }
    public EntityState getState() { return _state; }

    @Override
    public String toString() {
        return _name;
    }

    @Override
    public void updateFromJson(JSONObject json) throws JSONException {
        setId(JsonUtility.GetUUID(json, "Id", false));
        _name = JsonUtility.GetString(json, "Name", true);
        _code = JsonUtility.GetString(json, "Code", true);
        _parentId = JsonUtility.GetUUID(json, "ParentId", true);
        // GetInteger can return null; that case is stored as 0, since the column is a primitive
        // int.
        Integer index = JsonUtility.GetInteger(json, "HierarchyIndex", true);
        _hierarchyIndex = index == null ? 0 : index;
        _hierarchyPath = JsonUtility.GetString(json, "HierarchyPath", true);
        // isNull is true both for a missing key and for a JSON null, giving null; otherwise
        // optDouble parses the value and yields NaN if it is not a number.
        _latitude = json.isNull("Latitude") ? null : json.optDouble("Latitude");
        _longitude = json.isNull("Longitude") ? null : json.optDouble("Longitude");
        // A null IsForCurrentUser counts as false.
        Boolean own = JsonUtility.GetBoolean(json, "IsForCurrentUser", true);
        _isForCurrentUser = own != null && own;
        _state = JsonUtility.GetEnum(json, "State", true, EntityState.class);
    }
}
