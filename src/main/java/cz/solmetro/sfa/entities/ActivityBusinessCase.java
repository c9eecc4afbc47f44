/*
 * Persists the link between an activity and a business case in tblActivityBusinessCase. Local
 * edits go through setters that flag the row for upload, while data from the server arrive through
 * updateFromJson.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A business case handled in an activity (visit), with a note.
 */
@DatabaseTable(tableName = "tblActivityBusinessCase")
public class ActivityBusinessCase extends UploadableEntity {
    private static final long serialVersionUID = 1L;

    /**
     * Both link ids are indexed for lookups by activity or by business case.
     */
    @DatabaseField(columnName = "activity_id", canBeNull = false, index = true)
    private UUID activityId;
    @DatabaseField(columnName = "business_case_id", canBeNull = false, index = true)
    private UUID businessCaseId;
    @DatabaseField(columnName = "description")
    private String description;
    @DatabaseField(columnName = "state", canBeNull = false, persisterClass = SfaEnumType.class)
    private EntityState state;

    public UUID getActivityId() { return activityId; }
    public UUID getBusinessCaseId() { return businessCaseId; }
    public String getDescription() { return description; }
    public EntityState getState() { return state; }

    /**
     * requestUpload receives the old value first, so it must run before the field is assigned;
     * reversing the order would pass the new value twice.
     */
    public void setActivityId(UUID activityId) { requestUpload(this.activityId, activityId); this.activityId = activityId; }
    public void setBusinessCaseId(UUID businessCaseId) { requestUpload(this.businessCaseId, businessCaseId); this.businessCaseId = businessCaseId; }
    public void setDescription(String description) { requestUpload(this.description, description); this.description = description; }
    public void setState(EntityState state) { requestUpload(this.state, state); this.state = state; }

    @Override
    public void updateFromJson(JSONObject json) throws JSONException {
        // Fields are assigned directly rather than through the setters, so received values do not
        // call requestUpload. The ids and the state pass false, like their non-null columns, while
        // Description is read without that flag.
        setId(JsonUtility.GetUUID(json, "Id", false));
        activityId = JsonUtility.GetUUID(json, "ActivityId", false);
        businessCaseId = JsonUtility.GetUUID(json, "BusinessCaseId", false);
        description = JsonUtility.GetString(json, "Description");
        state = JsonUtility.GetEnum(json, "State", false, EntityState.class);
    }
}
