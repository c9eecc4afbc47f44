/*
 * Stores one planned date and time that belongs to a parent record, read from
 * tblSchedulingTriggerPlanItem and filled from a server JSON object.
 */
package cz.solmetro.amber.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.utils.JsonUtility;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblSchedulingTriggerPlanItem")
public class SchedulingTriggerPlanItem extends SfaEntity {
    private static final long serialVersionUID = 1L;

    /**
     * Indexed so all items of one parent can be fetched together.
     */
    @DatabaseField(columnName = "parent_id", index = true)
    private UUID _parentId;
    /**
     * A full java.util.Date with a time of day, unlike the day-only SfaDate used elsewhere.
     */
    @DatabaseField(columnName = "planned_date_time")
    private java.util.Date _plannedDateTime;

    public UUID getParentId() { return _parentId; }
    public java.util.Date getPlannedDateTime() { return _plannedDateTime; }

    @Override
    public void updateFromJson(JSONObject json) throws JSONException {
        setId(JsonUtility.GetUUID(json, "Id", false));
        _parentId = JsonUtility.GetUUID(json, "ParentId", false);
        _plannedDateTime = JsonUtility.GetDate(json, "PlannedDateTime", true);
    }
}
