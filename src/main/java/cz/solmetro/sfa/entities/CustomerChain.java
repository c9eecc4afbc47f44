/*
 * Maps the tblCustomerChain table onto the hierarchical code-table base and lets a row list its
 * direct children by querying its own DAO. Loading from JSON is left entirely to the base class.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IHierarchyEntity;
import cz.solmetro.sfa.entities.base.HierarchyCodeTableBase;
import cz.solmetro.sfa.filters.CustomerChainFilter;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chain a customer belongs to (hierarchical catalogue).
 */
@DatabaseTable(tableName = CustomerChain.Fields.TABLE_NAME)
public class CustomerChain extends HierarchyCodeTableBase implements IHierarchyEntity<CustomerChain>
{
	private static final long serialVersionUID = 1L;

	public static class Fields extends HierarchyCodeTableBase.Fields
	{
		public static final String TABLE_NAME = "tblCustomerChain";
	}

	/**
	 * The active rows whose parent is this row.
	 */
	@Override
	public List<CustomerChain> getHierarchyChildren()
	{
		// The filter matches rows whose parentId equals this row's id and whose state is Active,
		// so inactive children are left out; deeper levels need the same call on each child.
		CustomerChainFilter filter = new CustomerChainFilter();
		filter.state = EntityState.Active;
		filter.parentId = getId();
		return getDao(CustomerChain.class).getByFilter(filter);
	}

	@Override
	public void updateFromJson(JSONObject object) throws JSONException, SQLException, SfaException
	{
		super.updateFromJson(object);
	}
}
