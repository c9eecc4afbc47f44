/*
 * Presentation entity filled from server JSON into tblPresentation, with a name, comment, type,
 * validity dates and state. Its type and items are not held on the object. They are loaded through
 * the DAOs on every call, the items by presentation id and active state.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A presentation of a type, valid between two dates, made of items (images, videos, documents).
 */
@DatabaseTable(tableName = Presentation.TABLE_NAME)
public class Presentation extends SfaEntity implements INameProvider
{
	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "tblPresentation";

	@DatabaseField(canBeNull = true, columnName = "name")
	private String _name;
	@DatabaseField(canBeNull = true, columnName = "comment")
	private String _comment;
	@DatabaseField(canBeNull = true, columnName = "type_id")
	private UUID _typeId;
	/**
	 * The validity dates are stored from JSON; no method here filters by them.
	 */
	@DatabaseField(canBeNull = true, columnName = "valid_from", persisterClass = SfaDateType.class)
	private SfaDate _validFrom;
	@DatabaseField(canBeNull = true, columnName = "valid_to", persisterClass = SfaDateType.class)
	private SfaDate _validTo;
	@DatabaseField(canBeNull = false, columnName = "state", persisterClass = SfaEnumType.class)
	private EntityState _state = EntityState.Active;

	@Override
	public String getName() { return _name; }
	public String getComment() { return _comment; }
	public EntityState getState() { return _state; }

	public PresentationType getType()
	{
		// Loads by the nullable _typeId on each call.
		return getDao(PresentationType.class).load(_typeId);
	}

	public List<PresentationItem> getItems() throws SQLException
	{
		// Returns only active items, in whatever order the DAO gives them;
		// getItemsSortedByPosition gives display order.
		return getDao(PresentationItem.class).getByFilter(new IClause[] { new EqualFilter("presentation_id", getId()), new EqualFilter("state", EntityState.Active) });
	}

	public List<PresentationItem> getItemsSortedByPosition() throws SQLException
	{
		// Same active filter, sorted ascending by position; items whose JSON had no Position are
		// stored as 0 and come before any positive positions.
		return getDao(PresentationItem.class).getByFilter(new IClause[] { new EqualFilter("presentation_id", getId()),
				new EqualFilter("state", EntityState.Active), new SortingClause("position", SortingDirection.ASC) });
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException
	{
		// Every column is replaced from JSON; only Id and State are required, and the rest may be
		// absent and stored as null.
		setId(JsonUtility.GetUUID(json, "Id", false));
		_name = JsonUtility.GetString(json, "Name", true);
		_comment = JsonUtility.GetString(json, "Comment", true);
		_typeId = JsonUtility.GetUUID(json, "TypeId", true);
		_validFrom = JsonUtility.GetSfaDate(json, "ValidFrom", true);
		_validTo = JsonUtility.GetSfaDate(json, "ValidTo", true);
		_state = JsonUtility.GetEnum(json, "State", false, EntityState.class);
	}
}
