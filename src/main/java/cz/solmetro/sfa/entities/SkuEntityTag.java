/*
 * Maps a row that links an SKU to a tag, with its own state, and fills it from the server's JSON.
 * The fields have no getters, so updateFromJson is the only shown code that sets them.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;
import java.sql.SQLException;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tag put on an SKU.
 */
@DatabaseTable(tableName = "tblSkuEntityTag")
public class SkuEntityTag extends SfaEntity
{
	private static final long serialVersionUID = 1L;

	@DatabaseField(columnName = "sku_id")
	private UUID _skuId;
	@DatabaseField(columnName = "tag_id")
	private UUID _tagId;
	@DatabaseField(columnName = "state", persisterClass = SfaEnumType.class)
	private EntityState _state;

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
	{
		// The id goes through the base entity's setId and is read with the flag false; the three
		// other keys are read with true.
		setId(JsonUtility.GetUUID(json, "Id", false));
		_skuId = JsonUtility.GetUUID(json, "SkuId", true);
		_tagId = JsonUtility.GetUUID(json, "TagId", true);
		_state = JsonUtility.GetEnum(json, "State", true, EntityState.class);
	}
}
