/*
 * One presentation item stored in tblPresentationItem and filled from server JSON. It points to
 * its presentation and to a content Blob, and resolves the blob's local file path on demand
 * through the Blob DAO.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One step of a presentation: its content blob, of a type, at a position.
 */
@DatabaseTable(tableName = "tblPresentationItem")
public class PresentationItem extends SfaEntity
{
	private static final long serialVersionUID = 1L;

	@DatabaseField(canBeNull = false, columnName = "presentation_id", index = true)
	private UUID _presentationId;
	/**
	 * Order within the presentation; Presentation.getItemsSortedByPosition sorts on this column.
	 */
	@DatabaseField(canBeNull = false, columnName = "position")
	private int _position;
	/**
	 * NOT_SET is used when JSON gives no type, since the column cannot be null.
	 */
	@DatabaseField(canBeNull = false, columnName = "type", persisterClass = SfaEnumType.class)
	private PresentationItemType _type = PresentationItemType.NOT_SET;
	@DatabaseField(canBeNull = true, columnName = "comment")
	private String _comment;
	@DatabaseField(canBeNull = true, columnName = "content_blob_id")
	private UUID _contentBlobId;
	@DatabaseField(canBeNull = false, columnName = "state", persisterClass = SfaEnumType.class)
	private EntityState _state = EntityState.Active;

	public UUID getPresentationId() { return _presentationId; }
	public PresentationItemType getType() { return _type; }
	public String getComment() { return _comment; }
	public EntityState getState() { return _state; }

	public Blob getContentBlob()
	{
		// Loads by the nullable blob id on every call.
		return getDao(Blob.class).load(_contentBlobId);
	}

	/**
	 * The local file of the content blob, null without one.
	 */
	public String getLocalPath()
	{
		Blob blob = getContentBlob();
		return blob == null ? null : blob.getLocalPath();
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException
	{
		setId(JsonUtility.GetUUID(json, "Id", false));
		_presentationId = JsonUtility.GetUUID(json, "PresentationId", false);
		Integer position = JsonUtility.GetInteger(json, "Position", true);
		// The column is not nullable, so an absent Position is stored as 0.
		_position = position == null ? 0 : position;
		PresentationItemType type = JsonUtility.GetEnum(json, "Type", true, PresentationItemType.class);
		_type = type == null ? PresentationItemType.NOT_SET : type;
		_comment = JsonUtility.GetString(json, "Comment", true);
		_contentBlobId = JsonUtility.GetUUID(json, "ContentBlobId", true);
		// State is required, unlike the optional fields read above.
		_state = JsonUtility.GetEnum(json, "State", false, EntityState.class);
	}
}
