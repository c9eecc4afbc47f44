/*
 * Stores one membership pair from tblComputedGroupMember, a group id and a member id, both indexed
 * so lookups from either side can use an index.
 */
package cz.solmetro.amber.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.utils.JsonUtility;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblComputedGroupMember")
public class ComputedGroupMember extends SfaEntity {
    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "group_id", index = true)
    private UUID _groupId;
    @DatabaseField(columnName = "member_id", index = true)
    private UUID _memberId;

    public UUID getGroupId() { return _groupId; }
    public UUID getMemberId() { return _memberId; }

    /**
     * Only Id, GroupId and MemberId are taken from the JSON; any other keys are ignored.
     */
    @Override
    public void updateFromJson(JSONObject json) throws JSONException {
        setId(JsonUtility.GetUUID(json, "Id", false));
        _groupId = JsonUtility.GetUUID(json, "GroupId", false);
        _memberId = JsonUtility.GetUUID(json, "MemberId", false);
    }
}
