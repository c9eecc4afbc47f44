/*
 * Holds one row of the business case type catalogue as the server sends it. updateFromJson fills
 * every column from a JSON object, and the ORM keeps it in tblBusinessCaseType. The name serves
 * both as getName and as the string form.
 */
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
 * Catalogue of business case types, in the order of position.
 */
@DatabaseTable(tableName = "tblBusinessCaseType")
public class BusinessCaseType extends SfaEntity implements INameProvider {
    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "name", canBeNull = false)
    private String name;
    @DatabaseField(columnName = "position")
    private int position;
    @DatabaseField(columnName = "state", canBeNull = false, persisterClass = SfaEnumType.class)
    private EntityState state;

    @Override
    public String getName() { return name; }

    @Override
    public String toString() { return name; }

    @Override
    public void updateFromJson(JSONObject json) throws JSONException {
        setId(JsonUtility.GetUUID(json, "Id", false));
        name = JsonUtility.GetString(json, "Name");
        // Position is read with the flag true and may come back null. It is stored as 0 then, so a
        // row without a position takes place 0 instead of failing the unboxing into the int.
        Integer p = JsonUtility.GetInteger(json, "Position", true);
        position = p == null ? 0 : p;
        state = JsonUtility.GetEnum(json, "State", false, EntityState.class);
    }
}
