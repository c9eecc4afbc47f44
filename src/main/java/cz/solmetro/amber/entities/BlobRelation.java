/*
 * Persists a link from a blob to another record, named by id and a free-text type, and fills it
 * from JSON.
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
 * Links a blob to a further entity besides its parent.
 */
@DatabaseTable(tableName = "tblBlobRelation")
public class BlobRelation extends SfaEntity {
    private static final long serialVersionUID = 1L;

    /**
     * Both id columns are indexed, so lookups by blob or by related record need no full table
     * scan.
     */
    @DatabaseField(columnName = "blob_id", index = true)
    private UUID _blobId;
    @DatabaseField(columnName = "related_id", index = true)
    private UUID _relatedId;
    @DatabaseField(columnName = "related_type")
    private String _relatedType;

    public UUID getBlobId() { return _blobId; }
    public UUID getRelatedId() { return _relatedId; }
    public String getRelatedType() { return _relatedType; }

    @Override
    public void updateFromJson(JSONObject json) throws JSONException {
        setId(JsonUtility.GetUUID(json, "Id", false));
        _blobId = JsonUtility.GetUUID(json, "BlobId", false);
        // Related id and type are read with the flag true where the blob id uses false, and their
        // columns declare no not-null constraint.
        _relatedId = JsonUtility.GetUUID(json, "RelatedId", true);
        _relatedType = JsonUtility.GetString(json, "RelatedType", true);
    }
}
