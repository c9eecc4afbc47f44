/*
 * Maps a tblBusinessCasePhase row read-only: it has no setters and changes only through
 * updateFromJson, which copies each server field straight into its column. The name serves both
 * the INameProvider contract and toString. Color, org unit, position and state are stored but have
 * no getters here.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A phase of business cases of one org unit: its type, default probability (whole percent) and
 * list color (e.g. "#4CAF50").
 */
@DatabaseTable(tableName = "tblBusinessCasePhase")
public class BusinessCasePhase extends SfaEntity implements INameProvider {
    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "name", canBeNull = false)
    private String name;
    @DatabaseField(columnName = "phase_type", canBeNull = false, persisterClass = SfaEnumType.class)
    private BusinessCasePhaseType phaseType;
    @DatabaseField(columnName = "probability", canBeNull = false, persisterClass = SfaDecimalType.class)
    private SfaDecimal probability;
    @DatabaseField(columnName = "color")
    private String color;
    @DatabaseField(columnName = "org_unit_id")
    private java.util.UUID orgUnitId;
    @DatabaseField(columnName = "position")
    private int position;
    @DatabaseField(columnName = "state", canBeNull = false, persisterClass = SfaEnumType.class)
    private EntityState state;

    @Override
    public String getName() { return name; }

    public BusinessCasePhaseType getPhaseType() { return phaseType; }

    public SfaDecimal getProbability() { return probability; }

    /**
     * Returns the same name as getName rather than a generated object label.
     */
    @Override
    public String toString() { return name; }

    @Override
    public void updateFromJson(JSONObject json) throws JSONException {
        setId(JsonUtility.GetUUID(json, "Id", false));
        // Name and Color are read with the two-argument GetString, unlike the other fields, which
        // pass an explicit nullability flag.
        name = JsonUtility.GetString(json, "Name");
        phaseType = JsonUtility.GetEnum(json, "PhaseType", false, BusinessCasePhaseType.class);
        probability = JsonUtility.GetSfaDecimal(json, "Probability", false);
        color = JsonUtility.GetString(json, "Color");
        orgUnitId = JsonUtility.GetUUID(json, "OrgUnitId", true);
        // Position is optional in the JSON but the column is a primitive int, so a missing value
        // (null) becomes 0 rather than failing on unboxing; for example, no Position key gives 0,
        // while 3 gives 3.
        Integer p = JsonUtility.GetInteger(json, "Position", true);
        position = p == null ? 0 : p;
        state = JsonUtility.GetEnum(json, "State", false, EntityState.class);
    }
}
