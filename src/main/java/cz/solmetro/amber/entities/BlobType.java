/*
 * Persists a blob type with a name, a code, a state and a file-keeping period, and fills it from
 * JSON. Subtypes point to it by id through their type_id column. toString returns the name, so
 * anything that shows objects by toString shows the name.
 */
package cz.solmetro.amber.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.utils.JsonUtility;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblBlobType")
public class BlobType extends SfaEntity {
    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "name")
    private String _name;

    @DatabaseField(columnName = "state", persisterClass = SfaEnumType.class)
    private EntityState _state = EntityState.Active;

    /**
     * Read from JSON with the same true flag as every field here except the id.
     */
    @DatabaseField(columnName = "code")
    private String _code;


    public String getCode() {
        return _code;
    }

    public String getName() {
        return _name;
    }

    /**
     * Days a downloaded file of this type is kept on the device; null keeps it for good.
     */
    @DatabaseField(columnName = "client_file_persistence")
    private Integer _clientFilePersistence;

    public Integer getClientFilePersistence() {
        return _clientFilePersistence;
    }

    public EntityState getState() {
        return _state;
    }

    @Override
    public String toString() {
        // Null until a name is set, and the name column may hold null.
        return _name;
    }

    @Override
    public void updateFromJson(JSONObject json) throws JSONException {
        // The id is the only value read with the flag false.
        setId(JsonUtility.GetUUID(json, "Id", false));
        _name = JsonUtility.GetString(json, "Name", true);
        _state = JsonUtility.GetEnum(json, "State", true, EntityState.class);
        _clientFilePersistence = JsonUtility.GetInteger(json, "ClientFilePersistence", true);
        _code = JsonUtility.GetString(json, "Code", true);

    }
}
