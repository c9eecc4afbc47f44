package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Catalogue of the reasons of an acquisition or business case result, by result type.
 */
@DatabaseTable(tableName = "tblAcquisitionResultReason")
public class AcquisitionResultReason extends SfaEntity implements INameProvider {
    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "name", canBeNull = false)
    private String name;
    @DatabaseField(columnName = "reason_type", canBeNull = false, persisterClass = SfaEnumType.class)
    private AcquisitionResultReasonType reasonType;
    @DatabaseField(columnName = "state", canBeNull = false, persisterClass = SfaEnumType.class)
    private EntityState state;

    @Override
    public String getName() { return name; }

    public AcquisitionResultReasonType getReasonType() { return reasonType; }

    @Override
    public String toString() { return name; }

    @Override
    public void updateFromJson(JSONObject json) throws JSONException {
        setId(JsonUtility.GetUUID(json, "Id", false));
        name = JsonUtility.GetString(json, "Name");
        reasonType = JsonUtility.GetEnum(json, "ReasonType", false, AcquisitionResultReasonType.class);
        state = JsonUtility.GetEnum(json, "State", false, EntityState.class);
    }
}
