/*
 * Holds only the id of an icon's blob, set from server JSON, and resolves the Blob through the DAO
 * each time getIcon is called.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An icon of a scenario or activity type: its image blob.
 */
@DatabaseTable(tableName = "tblBlobIcon")
public class BlobIcon extends SfaEntity
{
	private static final long serialVersionUID = 1L;

	@DatabaseField(canBeNull = true, columnName = "icon_blob_id")
	private UUID _iconBlobId;

	/**
	 * The id column is nullable, so this loads with whatever IconBlobId held, possibly null.
	 */
	public Blob getIcon()
	{
		return getDao(Blob.class).load(_iconBlobId);
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException
	{
		setId(JsonUtility.GetUUID(json, "Id", false));
		_iconBlobId = JsonUtility.GetUUID(json, "IconBlobId", true);
	}
}
