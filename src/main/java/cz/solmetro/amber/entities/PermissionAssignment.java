/*
 * Maps one permission grant row of tblPermissionAssignment, filled from a server JSON object;
 * User.hasPermission counts these rows to answer permission checks.
 */
package cz.solmetro.amber.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.utils.JsonUtility;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grants a permission to a user, in one org unit or, with no org unit, everywhere.
 */
@DatabaseTable(tableName = "tblPermissionAssignment")
public class PermissionAssignment extends SfaEntity {
    private static final long serialVersionUID = 1L;

    /**
     * user_id and permission_id are indexed because the permission checks in User filter on both.
     */
    @DatabaseField(columnName = "user_id", index = true)
    private UUID _userId;
    @DatabaseField(columnName = "permission_id", index = true)
    private UUID _permissionId;
    /**
     * A null org unit makes this grant match any org unit in User.hasPermission.
     */
    @DatabaseField(columnName = "org_unit_id")
    private UUID _orgUnitId;

    public UUID getUserId() { return _userId; }
    public UUID getPermissionId() { return _permissionId; }
    public UUID getOrgUnitId() { return _orgUnitId; }

    @Override
    public void updateFromJson(JSONObject json) throws JSONException {
        setId(JsonUtility.GetUUID(json, "Id", false));
        _userId = JsonUtility.GetUUID(json, "UserId", false);
        _permissionId = JsonUtility.GetUUID(json, "PermissionId", false);
        _orgUnitId = JsonUtility.GetUUID(json, "OrgUnitId", true);
    }
}
