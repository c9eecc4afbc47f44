/*
 * Links an org unit to an entity set; updateProperties marks the row for upload when a value
 * changes, and getJsonData supplies the Json snapshot that is sent.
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
 * Puts an org unit into a set of org units (a scope).
 */
@DatabaseTable(tableName = "tblOrgUnitSetMember")
public class OrgUnitSetMember extends UploadableEntity {
    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "entity_set_id", index = true)
    private UUID _entitySetId;
    @DatabaseField(columnName = "org_unit_id", index = true)
    private UUID _orgUnitId;

    public UUID getEntitySetId() { return _entitySetId; }
    public UUID getOrgUnitId() { return _orgUnitId; }

    public void updateProperties(UUID entitySetId, UUID orgUnitId) {
        // Arguments are evaluated left to right, so the first is the old field value and the
        // assignment then stores and passes the new one; the row is flagged only when the two
        // differ.
        requestUpload(_entitySetId, _entitySetId = entitySetId);
        requestUpload(_orgUnitId, _orgUnitId = orgUnitId);
    }

    /**
     * Fields are assigned directly, not through requestUpload, so loading server data does not
     * mark the row changed.
     */
    @Override
    public void updateFromJson(JSONObject json) throws JSONException {
        setId(JsonUtility.GetUUID(json, "Id", false));
        _entitySetId = JsonUtility.GetUUID(json, "EntitySetId", false);
        _orgUnitId = JsonUtility.GetUUID(json, "OrgUnitId", false);
    }

    @Override
    public Object getJsonData() {
        return new Json(this);
    }

    public static class Json extends SfaEntity.Json {
        public final UUID entitySetId;
        public final UUID orgUnitId;

        public Json(OrgUnitSetMember member) {
            super(member);
            entitySetId = member._entitySetId;
            orgUnitId = member._orgUnitId;
        }
    }
}
