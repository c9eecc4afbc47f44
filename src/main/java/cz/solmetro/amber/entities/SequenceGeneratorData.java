/*
 * Keeps the last value issued for one sequence code, loaded from a server JSON object; as an
 * UploadableEntity it carries the change flag used for uploads.
 */
package cz.solmetro.amber.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.utils.JsonUtility;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The last number issued by a named number sequence.
 */
@DatabaseTable(tableName = "tblSequenceGeneratorData")
public class SequenceGeneratorData extends UploadableEntity {
    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "code", index = true)
    private String _code;
    @DatabaseField(columnName = "last_value")
    private long _lastValue;

    public String getCode() { return _code; }
    public long getLastValue() { return _lastValue; }

    @Override
    public String toString() {
        // Example: code INV with last value 42 gives the base string followed by " INV=42".
        return super.toString() + " " + _code + "=" + _lastValue;
    }

    @Override
    public void updateFromJson(JSONObject json) throws JSONException {
        setId(JsonUtility.GetUUID(json, "Id", false));
        _code = JsonUtility.GetString(json, "Code", false);
        // optLong gives 0 when LastValue is missing or not a number.
        _lastValue = json.optLong("LastValue");
    }
}
