/*
 * Stores an entity tag as a code table row with an optional tag type id; the table name is written
 * inline rather than taken from a Fields class.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.base.CodeTableBase;
import java.sql.SQLException;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tag of entities, of a tag type (e.g. the SKU tags).
 */
@DatabaseTable(tableName = "tblEntityTag")
public class EntityTag extends CodeTableBase
{
	private static final long serialVersionUID = 1L;

	/**
	 * No canBeNull is set, so ORMLite's default allows null here.
	 */
	@DatabaseField(columnName = "tag_type_id")
	private UUID _tagTypeId;

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
	{
		super.updateFromJson(json);
		// The tag type is read with the optional flag true, so it stays null when absent.
		_tagTypeId = JsonUtility.GetUUID(json, "TagTypeId", true);
	}
}
