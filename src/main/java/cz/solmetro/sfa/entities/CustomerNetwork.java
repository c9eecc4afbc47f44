/*
 * Stores a row of the hierarchical customer network catalogue together with an optional segment
 * link. A row's children are found by querying the active rows whose parent id equals this row's
 * id. updateFromJson lets the hierarchy base read its fields first and then reads the segment id.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IHierarchyEntity;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.base.HierarchyCodeTableBase;
import cz.solmetro.sfa.filters.CustomerNetworkFilter;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network a customer belongs to (hierarchical catalogue), optionally tied to a segment.
 */
@DatabaseTable(tableName = CustomerNetwork.Fields.TABLE_NAME)
public class CustomerNetwork extends HierarchyCodeTableBase implements IHierarchyEntity<CustomerNetwork>
{
	private static final long serialVersionUID = 1L;

	public static class Fields extends HierarchyCodeTableBase.Fields
	{
		public static final String TABLE_NAME = "tblCustomerNetwork";
		public static final String SEGMENT_ID = "segment_id";
	}

	/**
	 * The column is nullable because a network need not belong to a segment, and the JSON reader
	 * accepts a missing value.
	 */
	@DatabaseField(canBeNull = true, columnName = Fields.SEGMENT_ID)
	private UUID _segmentId;

	public UUID getSegmentId()
	{
		return _segmentId;
	}

	/**
	 * The active rows whose parent is this row.
	 */
	@Override
	public List<CustomerNetwork> getHierarchyChildren()
	{
		// Only direct children match, since the filter sets state Active and this row's id as
		// parent; inactive children and grandchildren are left out.
		CustomerNetworkFilter filter = new CustomerNetworkFilter();
		filter.state = EntityState.Active;
		filter.parentId = getId();
		return getDao(CustomerNetwork.class).getByFilter(filter);
	}

	@Override
	public void updateFromJson(JSONObject object) throws JSONException, SQLException, SfaException
	{
		super.updateFromJson(object);
		// The segment is read after the base update, with the optional flag true, as for the other
		// nullable columns in these entities.
		_segmentId = JsonUtility.GetUUID(object, "SegmentId", true);
	}
}
