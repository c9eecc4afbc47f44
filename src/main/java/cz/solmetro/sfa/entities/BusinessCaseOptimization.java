package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The row of a business case that the server fills with its computed values; the app creates it
 * with the case.
 */
@DatabaseTable(tableName = "tblBusinessCaseOptimization")
public class BusinessCaseOptimization extends UploadableEntity {
    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "business_case_id", canBeNull = false, index = true)
    private UUID businessCaseId;

    public UUID getBusinessCaseId() { return businessCaseId; }

    public void setBusinessCaseId(UUID businessCaseId) { requestUpload(this.businessCaseId, businessCaseId); this.businessCaseId = businessCaseId; }

    @Override
    public void updateFromJson(JSONObject json) throws JSONException {
        setId(JsonUtility.GetUUID(json, "Id", false));
        businessCaseId = JsonUtility.GetUUID(json, "BusinessCaseId", false);
    }
}
