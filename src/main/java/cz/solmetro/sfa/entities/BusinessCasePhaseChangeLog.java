/*
 * Maps one tblBusinessCasePhaseChangeLog row: a period in which a business case held a given phase
 * and probability. Every column is non-null and has a setter that passes the old and new value to
 * requestUpload before storing, so rows created or edited in the app are reported field by field.
 * updateFromJson instead assigns all fields directly from server JSON and reads each as required,
 * so loading does not go through requestUpload.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One phase of a business case with its probability for a period; the current entry runs to
 * 9999-11-31.
 */
@DatabaseTable(tableName = "tblBusinessCasePhaseChangeLog")
public class BusinessCasePhaseChangeLog extends UploadableEntity {
    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "code", canBeNull = false)
    private String code;
    @DatabaseField(columnName = "business_case_id", canBeNull = false, index = true)
    private UUID businessCaseId;
    @DatabaseField(columnName = "phase_id", canBeNull = false)
    private UUID phaseId;
    /**
     * Stored per entry alongside the phase id, separate from the probability column of
     * BusinessCasePhase.
     */
    @DatabaseField(columnName = "probability", canBeNull = false, persisterClass = SfaDecimalType.class)
    private SfaDecimal probability;
    /**
     * Both bounds are non-null SfaDate columns, so even the current entry carries a concrete
     * validTo instead of null.
     */
    @DatabaseField(columnName = "valid_from", canBeNull = false, persisterClass = SfaDateType.class)
    private SfaDate validFrom;
    @DatabaseField(columnName = "valid_to", canBeNull = false, persisterClass = SfaDateType.class)
    private SfaDate validTo;
    @DatabaseField(columnName = "state", canBeNull = false, persisterClass = SfaEnumType.class)
    private EntityState state;

    public String getCode() { return code; }
    public UUID getBusinessCaseId() { return businessCaseId; }
    public UUID getPhaseId() { return phaseId; }
    public SfaDecimal getProbability() { return probability; }
    public SfaDate getValidFrom() { return validFrom; }
    public SfaDate getValidTo() { return validTo; }
    public EntityState getState() { return state; }

    /**
     * Each setter calls requestUpload before the assignment; if the order were reversed, it would
     * receive the new value as both old and new.
     */
    public void setCode(String code) { requestUpload(this.code, code); this.code = code; }
    public void setBusinessCaseId(UUID businessCaseId) { requestUpload(this.businessCaseId, businessCaseId); this.businessCaseId = businessCaseId; }
    public void setPhaseId(UUID phaseId) { requestUpload(this.phaseId, phaseId); this.phaseId = phaseId; }
    public void setProbability(SfaDecimal probability) { requestUpload(this.probability, probability); this.probability = probability; }
    public void setValidFrom(SfaDate validFrom) { requestUpload(this.validFrom, validFrom); this.validFrom = validFrom; }
    public void setValidTo(SfaDate validTo) { requestUpload(this.validTo, validTo); this.validTo = validTo; }
    public void setState(EntityState state) { requestUpload(this.state, state); this.state = state; }

    @Override
    public void updateFromJson(JSONObject json) throws JSONException {
        setId(JsonUtility.GetUUID(json, "Id", false));
        code = JsonUtility.GetString(json, "Code");
        businessCaseId = JsonUtility.GetUUID(json, "BusinessCaseId", false);
        phaseId = JsonUtility.GetUUID(json, "PhaseId", false);
        probability = JsonUtility.GetSfaDecimal(json, "Probability", false);
        // Every field here is read with the required flag false, matching the canBeNull = false
        // columns; Code is read with the two-argument GetString.
        validFrom = JsonUtility.GetSfaDate(json, "ValidFrom", false);
        validTo = JsonUtility.GetSfaDate(json, "ValidTo", false);
        state = JsonUtility.GetEnum(json, "State", false, EntityState.class);
    }
}
