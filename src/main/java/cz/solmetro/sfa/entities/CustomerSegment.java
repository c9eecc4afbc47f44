/*
 * Stores a row of the hierarchical customer segment catalogue with an optional colour. A row's
 * children are found by querying the active rows whose parent id equals this row's id.
 * updateFromJson lets the hierarchy base read its fields before reading the colour.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IHierarchyEntity;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.base.HierarchyCodeTableBase;
import cz.solmetro.sfa.filters.CustomerSegmentFilter;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Customer segment (hierarchical catalogue).
 */
@DatabaseTable(tableName = CustomerSegment.Fields.TABLE_NAME)
public class CustomerSegment extends HierarchyCodeTableBase implements IHierarchyEntity<CustomerSegment>
{
	private static final long serialVersionUID = 1L;

	public static class Fields extends HierarchyCodeTableBase.Fields
	{
		public static final String TABLE_NAME = "tblCustomerSegment";
		public static final String COLOR = "color";
	}

	/**
	 * Nullable column; the colour string is stored exactly as sent, with no format check here.
	 */
	@DatabaseField(canBeNull = true, columnName = Fields.COLOR)
	private String _color;

	public String getColor()
	{
		return _color;
	}

	/**
	 * The active rows whose parent is this row.
	 */
	@Override
	public List<CustomerSegment> getHierarchyChildren()
	{
		CustomerSegmentFilter filter = new CustomerSegmentFilter();
		// Only direct children match, since the filter sets state Active and this row's id as
		// parent; inactive children and deeper descendants are left out.
		filter.state = EntityState.Active;
		filter.parentId = getId();
		return getDao(CustomerSegment.class).getByFilter(filter);
	}

	@Override
	public void updateFromJson(JSONObject object) throws JSONException, SQLException, SfaException
	{
		super.updateFromJson(object);
		// The colour is read after the base update with the optional flag true, so a missing Color
		// leaves it null.
		_color = JsonUtility.GetString(object, "Color", true);
	}
}
