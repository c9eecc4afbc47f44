/*
 * Maps a trip template tied to an area. It loads its area and its ordered items through the DAO.
 * The items are queried within this template's tenant.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.base.CodeTableBase;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A template of a trip in an area: the customers to visit, in order.
 */
@DatabaseTable(tableName = "tblTripTemplate")
public class TripTemplate extends CodeTableBase
{
	private static final long serialVersionUID = 1L;

	@DatabaseField(canBeNull = true, columnName = "area_id")
	private UUID _areaId;

	public UUID getAreaId() { return _areaId; }
	public OrgUnit getArea() { return getDao(OrgUnit.class).load(_areaId); }

	/**
	 * The active items, by position.
	 */
	public List<TripTemplateItem> getItems()
	{
		// Combines three clauses: this template's id, the Active state, and ascending position. An
		// item that still points here but is not Active is left out. The query runs in this
		// template's tenant.
		return getDao(TripTemplateItem.class).getByFilter(new IClause[] {
				new EqualFilter("trip_template_id", getId()),
				new EqualFilter("state", EntityState.Active),
				new SortingClause("position", SortingDirection.ASC) }, getTenant());
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
	{
		super.updateFromJson(json);
		_areaId = JsonUtility.GetUUID(json, "AreaId", true);
		// Comes after the area id is set, as the last step of reading the row.
		setNotChanged();
	}
}
