/*
 * Persisted node of a customer hierarchy, mapped to tblCustomerHierarchyNode on top of the columns
 * and JSON handling of HierarchyCodeTableBase. Each node stores the UUIDs of its hierarchy, node
 * type and customer, plus two optional flags. The references are resolved through getDao when
 * read, and the setters report changes with requestUpload tagged by the matching Properties
 * descriptor. The parent is found through the inherited parent id and children through a filter
 * query for Active nodes; the level is derived from the hierarchy path. updateFromJson fills the
 * fields from server data after the base class reads its part, and getJsonData exposes a Json
 * snapshot of the same values.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IHierarchyEntity;
import cz.solmetro.amber.entities.IJsonProvider;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.properties.BooleanProperty;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.utils.HierarchyUtils;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerHierarchy;
import cz.solmetro.sfa.entities.CustomerHierarchyNode;
import cz.solmetro.sfa.entities.CustomerHierarchyNodeType;
import cz.solmetro.sfa.filters.CustomerHierarchyNodeFilter;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerHierarchyNodeBase extends HierarchyCodeTableBase implements IHierarchyEntity<CustomerHierarchyNode>, IJsonProvider
{
	// Constants definition	
	private static final long serialVersionUID = -4342562593608941827L;
	
	/**
	 * Extends the base Fields so the column names of both classes are reachable as Fields
	 * constants.
	 */
	public static class Fields extends HierarchyCodeTableBase.Fields
	{
		public static final String TABLE_NAME = "tblCustomerHierarchyNode";
		
		public static final String CUSTOMER_HIERARCHY_ID = "customer_hierarchy_id";
		public static final String NODE_TYPE_ID = "node_type_id";
		public static final String CUSTOMER_ID = "customer_id";
		public static final String ADDING_CHILD_ALLOWED = "adding_child_allowed";
		public static final String ALWAYS_SYNC_TO_CLIENT = "always_sync_to_client";
	}
	
	/**
	 * Descriptors passed to requestUpload by the setters below, so each change is reported with
	 * the attribute it belongs to.
	 */
	public static class Properties
	{		
		public static final EntityObjectProperty<CustomerHierarchy> CUSTOMER_HIERARCHY = new EntityObjectProperty<CustomerHierarchy>(R.string.customer_hierarchy, new DefaultNameFormatter<CustomerHierarchy>()); 
		public static final EntityObjectProperty<CustomerHierarchyNodeType> NODE_TYPE = new EntityObjectProperty<CustomerHierarchyNodeType>(R.string.node_type, new DefaultNameFormatter<CustomerHierarchyNodeType>());
		public static final EntityObjectProperty<Customer> CUSTOMER = new EntityObjectProperty<Customer>(R.string.customer, new DefaultNameFormatter<Customer>());
		public static final BooleanProperty ADDING_CHILD_ALLOWED = new BooleanProperty(R.string.adding_child_allowed);
		public static final BooleanProperty ALWAYS_SYNC_TO_CLIENT = new BooleanProperty(R.string.always_sync_to_client);
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// Fields definition
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	
	@DatabaseField(canBeNull = false, columnName = Fields.CUSTOMER_HIERARCHY_ID)
	private UUID _customerHierarchyId;
	
	@DatabaseField(canBeNull = false, columnName = Fields.NODE_TYPE_ID)
	private UUID _nodeTypeId;
	
	/**
	 * Indexed so lookups of nodes by customer id need not scan the whole table.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.CUSTOMER_ID, index = true)
	private UUID _customerId;
	
	/**
	 * Boxed Boolean and nullable, so null is a third state distinct from true and false; the same
	 * holds for _alwaysSyncToClient.
	 */
	@DatabaseField(canBeNull = true, columnName = Fields.ADDING_CHILD_ALLOWED)
	private Boolean _addingChildAllowed;
	
	@DatabaseField(canBeNull = true, columnName = Fields.ALWAYS_SYNC_TO_CLIENT)
	private Boolean _alwaysSyncToClient;
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// Properties implementation
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public UUID getCustomerHierarchyId()
	{
		return _customerHierarchyId;
	}
	
	public CustomerHierarchy getCustomerHierarchy()
	{
		return getDao(cz.solmetro.sfa.entities.CustomerHierarchy.class).load(_customerHierarchyId);
	}
	
	public void setCustomerHierarchy(CustomerHierarchy entity)
	{
		UUID oldId = _customerHierarchyId;
		// getNullableId turns the entity into the stored id; the previous id was captured first so
		// requestUpload gets both.
		_customerHierarchyId = getNullableId(entity);
		
		requestUpload(Properties.CUSTOMER_HIERARCHY, oldId, _customerHierarchyId);
	}
	
	public UUID getNodeTypeId()
	{
		return _nodeTypeId;
	}
	
	public CustomerHierarchyNodeType getNodeType()
	{
		return getDao(cz.solmetro.sfa.entities.CustomerHierarchyNodeType.class).load(_nodeTypeId);
	}
	
	public void setNodeType(CustomerHierarchyNodeType entity)
	{
		UUID oldId = _nodeTypeId;
		_nodeTypeId = getNullableId(entity);
		
		requestUpload(Properties.NODE_TYPE, oldId, _nodeTypeId);
	}
	
	public UUID getCustomerId()
	{
		return _customerId;
	}
	
	public Customer getCustomer()
	{
		return getDao(cz.solmetro.sfa.entities.Customer.class).load(_customerId);
	}
	
	public void setCustomer(Customer entity)
	{
		UUID oldId = _customerId;
		_customerId = getNullableId(entity);
		
		requestUpload(Properties.CUSTOMER, oldId, _customerId);
	}
	
	public Boolean getAddingChildAllowed()
	{
		return _addingChildAllowed;
	}
	
	public void setAddingChildAllowed(Boolean addingChildAllowed)
	{
		Boolean oldValue = _addingChildAllowed;
		_addingChildAllowed = addingChildAllowed;
		requestUpload(Properties.ADDING_CHILD_ALLOWED, oldValue, addingChildAllowed);
	}
	
	public Boolean getAlwaysSyncToClient()
	{
		return _alwaysSyncToClient;
	}
	
	public void setAlwaysSyncToClient(Boolean alwaysSyncToClient)
	{
		Boolean oldValue = _alwaysSyncToClient;
		_alwaysSyncToClient = alwaysSyncToClient;
		requestUpload(Properties.ALWAYS_SYNC_TO_CLIENT, oldValue, alwaysSyncToClient);
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// ... entity specific code ...
	//////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public int getHierarchyLevel()
	{
		// The level comes from the stored hierarchy path alone, so no parent rows are loaded.
		return HierarchyUtils.getLevelFromHierarchyPath(getHierarchyPath());
	}

	public CustomerHierarchyNode getParent()
	{
		// The parent id is inherited from HierarchyCodeTableBase; the parent is loaded from the
		// CustomerHierarchyNode DAO on each call.
		return getDao(CustomerHierarchyNode.class).load(super.getParentId());
	}

	@Override
	public List<CustomerHierarchyNode> getHierarchyChildren()
	{
		// The filter asks for Active nodes whose parent id is this node's id, so inactive children
		// are left out.
		CustomerHierarchyNodeFilter filter = new CustomerHierarchyNodeFilter();
		filter.state = EntityState.Active;
		filter.parentId = this.getId();
		
		return getDao(CustomerHierarchyNode.class).getByFilter(filter);
	}

	@Override
	public void updateFromJson(JSONObject object) throws JSONException, SQLException, SfaException
	{
		// The base class reads its own columns first; this class then adds its five.
		super.updateFromJson(object);
		
		// Passed as the nullable flag to the JsonUtility readers below wherever a value is
		// required.
		Boolean nullable = false;
		
		// The three id references must be present; both flags may be null.
		updateProperties(
			JsonUtility.GetUUID(object, "CustomerHierarchyId", nullable),
			JsonUtility.GetUUID(object, "NodeTypeId", nullable),
			JsonUtility.GetUUID(object, "CustomerId", nullable),
			JsonUtility.GetBoolean(object, "AddingChildAllowed", true),
			JsonUtility.GetBoolean(object, "AlwaysSyncToClient", true));
	}
	
	/**
	 * Plain field assignment with no requestUpload, unlike the setters above.
	 */
	public void updateProperties(UUID customerHierarchyId, UUID nodeTypeId, UUID customerId,
								   Boolean addingChildAllowed, Boolean alwaysSyncToClient)
	{
		_customerHierarchyId = customerHierarchyId;
		_nodeTypeId = nodeTypeId;
		_customerId = customerId;
		_addingChildAllowed = addingChildAllowed;
		_alwaysSyncToClient = alwaysSyncToClient;
	}

	@Override
	public void finishUpload()
	{
		// Clears the change state once an upload has finished.
		setNotChanged();
	}

	// JSON Entity definition
	@Override
	public Object getJsonData()
	{
		// A new snapshot is built on each call, so later edits to the entity do not alter an
		// object returned earlier.
		return new CustomerHierarchyNodeBase.Json(this);
	}

	/**
	 * Serializable view whose public final fields are copied from the getters in the constructor;
	 * extending the base Json carries the inherited fields along.
	 */
	static public class Json extends HierarchyCodeTableBase.Json
	{
		public final UUID customerHierarchyId;
		public final UUID nodeTypeId;
		public final UUID customerId;
		public final Boolean addingChildAllowed;
		public final Boolean alwaysSyncToClient;

		public Json(CustomerHierarchyNodeBase entity)
		{
			super(entity);

			customerHierarchyId = entity.getCustomerHierarchyId();
			nodeTypeId = entity.getNodeTypeId();
			customerId = entity.getCustomerId();
			addingChildAllowed = entity.getAddingChildAllowed();
			alwaysSyncToClient = entity.getAlwaysSyncToClient();
		}
	}
}
