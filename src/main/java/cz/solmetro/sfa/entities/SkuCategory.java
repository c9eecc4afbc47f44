package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.data.SkuSelectSkuListData;
import cz.solmetro.sfa.entities.base.HierarchyCodeTableBase;
import cz.solmetro.sfa.filters.SkuCategoryFilter;
import cz.solmetro.sfa.filters.SkuSelectCustomFilter;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SKU category (hierarchical catalogue) of a SKU type, with its position in lists and its colour.
 */
@DatabaseTable(tableName = "tblSkuCategory")
public class SkuCategory extends HierarchyCodeTableBase
{
	private static final long serialVersionUID = 1L;

	@DatabaseField(canBeNull = true, columnName = "type_id")
	private UUID _typeId;
	@DatabaseField(canBeNull = true, columnName = "position")
	private Integer _position;
	@DatabaseField(canBeNull = true, columnName = "color")
	private String _color;

	public UUID getTypeId() { return _typeId; }
	public Integer getPosition() { return _position; }
	public String getColor() { return _color; }

	/**
	 * Counts the categories isEmpty visited; the caller sets it to 0 before each check, and a
	 * check stops (as empty) past 1000, so a cyclic parent chain ends.
	 */
	public static int iteration = 0;

	/**
	 * True when neither this category nor any active sub-category holds a SKU the selection
	 * lists for the entity and filter.
	 */
	public boolean isEmpty(SkuSelectConfig config, ISkuSelectable<?> entity, SkuSelectCustomFilter filter)
	{
		if (++iteration > 1000)
			return true;
		SkuSelectCustomFilter own = new SkuSelectCustomFilter();
		own.categoryMode = true;
		own.categoryUid = getId();
		if (!SkuSelectSkuListData.getByFilter(config, entity, own).isEmpty())
			return false;
		SkuCategoryFilter children = new SkuCategoryFilter();
		children.state = EntityState.Active;
		children.parentId = getId();
		for (SkuCategory child : Application.getInstance().getDao(SkuCategory.class).getByFilter(children))
		{
			if (!child.isEmpty(config, entity, filter))
				return false;
		}
		return true;
	}

	@Override
	public void updateFromJson(JSONObject object) throws JSONException, SQLException, SfaException
	{
		super.updateFromJson(object);
		_typeId = JsonUtility.GetUUID(object, "TypeId", true);
		_position = JsonUtility.GetInteger(object, "Position", true);
		_color = JsonUtility.GetString(object, "Color", true);
	}
}
