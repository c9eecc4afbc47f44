/*
 * Stores one customer-scope rule as a row: the owner it belongs to, a global flag, an excluding
 * flag and optional ids naming the customer, type, segment, chain, network, hierarchy node,
 * distributor, relation, tag or group it matches. In this class the values are exposed through
 * getters and changed together through updateProperties, which assigns all fourteen and then calls
 * requestUpload once. updateFromJson routes the server values through updateProperties and then
 * calls setNotChanged, so both paths share one assignment routine. getJsonData builds the nested
 * Json, which copies the private fields directly.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One rule of the customer scope of an owner (e.g. a scenario, "SFA;Scenario"). It takes in all
 * customers (global), one customer, or the customers of a type, segment, chain, network,
 * hierarchy node (with their sub-items), relation, distributor, tag or group. An excluding rule
 * takes the customers it matches out of the scope.
 */
public abstract class CustomerScopeDefinitionBase extends UploadableEntity
{
	private static final long serialVersionUID = 1L;

	/**
	 * Primitive and non-null in the table; a rule read from JSON without IsGlobal stores false.
	 */
	@DatabaseField(canBeNull = false, columnName = "is_global")
	private boolean _isGlobal;
	/**
	 * Indexed, which serves queries that filter on the owner id; owner id and owner type both
	 * reject null.
	 */
	@DatabaseField(canBeNull = false, columnName = "owner_id", index = true)
	private UUID _ownerId;
	@DatabaseField(canBeNull = false, columnName = "owner_type")
	private String _ownerType;
	@DatabaseField(canBeNull = true, columnName = "customer_id")
	private UUID _customerId;
	@DatabaseField(canBeNull = true, columnName = "type_id")
	private UUID _typeId;
	@DatabaseField(canBeNull = true, columnName = "segment_id")
	private UUID _segmentId;
	@DatabaseField(canBeNull = true, columnName = "chain_id")
	private UUID _chainId;
	@DatabaseField(canBeNull = true, columnName = "network_id")
	private UUID _networkId;
	@DatabaseField(canBeNull = true, columnName = "hierarchy_node_id")
	private UUID _hierarchyNodeId;
	@DatabaseField(canBeNull = true, columnName = "distributor_id")
	private UUID _distributorId;
	/**
	 * Primitive like _isGlobal, so an absent Excluding value gives an including rule.
	 */
	@DatabaseField(canBeNull = false, columnName = "excluding")
	private boolean _excluding;
	@DatabaseField(canBeNull = true, columnName = "relation_id")
	private UUID _relationId;
	@DatabaseField(canBeNull = true, columnName = "entity_tag_id")
	private UUID _entityTagId;
	@DatabaseField(canBeNull = true, columnName = "group_id")
	private UUID _groupId;

	public boolean getIsGlobal() { return _isGlobal; }
	public UUID getOwnerId() { return _ownerId; }
	public String getOwnerType() { return _ownerType; }
	public UUID getCustomerId() { return _customerId; }
	public UUID getTypeId() { return _typeId; }
	public UUID getSegmentId() { return _segmentId; }
	public UUID getChainId() { return _chainId; }
	public UUID getNetworkId() { return _networkId; }
	public UUID getHierarchyNodeId() { return _hierarchyNodeId; }
	public UUID getDistributorId() { return _distributorId; }
	public boolean getExcluding() { return _excluding; }
	public UUID getRelationId() { return _relationId; }
	public UUID getEntityTagId() { return _entityTagId; }
	public UUID getGroupId() { return _groupId; }

	/**
	 * Sets every value and marks the row for upload.
	 */
	public void updateProperties(boolean isGlobal, UUID ownerId, String ownerType, UUID customerId, UUID typeId, UUID segmentId,
			UUID chainId, UUID networkId, UUID hierarchyNodeId, UUID distributorId, boolean excluding, UUID relationId,
			UUID entityTagId, UUID groupId)
	{
		// Every field is overwritten, so passing null for an id clears it; callers have to pass
		// the whole rule each time, not only the values that change.
		_isGlobal = isGlobal;
		_ownerId = ownerId;
		_ownerType = ownerType;
		_customerId = customerId;
		_typeId = typeId;
		_segmentId = segmentId;
		_chainId = chainId;
		_networkId = networkId;
		_hierarchyNodeId = hierarchyNodeId;
		_distributorId = distributorId;
		_excluding = excluding;
		_relationId = relationId;
		_entityTagId = entityTagId;
		_groupId = groupId;
		// Called once after all the fields are set and without old or new values, so the rule goes
		// to requestUpload as a whole rather than field by field.
		requestUpload();
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
	{
		setId(JsonUtility.GetUUID(json, "Id", false));
		// Boolean.TRUE.equals turns a null or missing IsGlobal into false, which the primitive
		// parameter needs; Excluding below is handled the same way.
		updateProperties(Boolean.TRUE.equals(JsonUtility.GetBoolean(json, "IsGlobal", true)),
				JsonUtility.GetUUID(json, "OwnerId", false),
				JsonUtility.GetString(json, "OwnerType", false),
				JsonUtility.GetUUID(json, "CustomerId", true),
				JsonUtility.GetUUID(json, "TypeId", true),
				JsonUtility.GetUUID(json, "SegmentId", true),
				JsonUtility.GetUUID(json, "ChainId", true),
				JsonUtility.GetUUID(json, "NetworkId", true),
				JsonUtility.GetUUID(json, "HierarchyNodeId", true),
				JsonUtility.GetUUID(json, "DistributorId", true),
				Boolean.TRUE.equals(JsonUtility.GetBoolean(json, "Excluding", true)),
				JsonUtility.GetUUID(json, "RelationId", true),
				JsonUtility.GetUUID(json, "EntityTagId", true),
				JsonUtility.GetUUID(json, "GroupId", true));
		// Has to stay after updateProperties, because that method ends with requestUpload();
		// calling setNotChanged last makes it the final change to the row's state.
		setNotChanged();
	}

	@Override
	public Object getJsonData()
	{
		return new Json(this);
	}

	public static class Json extends SfaEntity.Json
	{
		public final boolean isGlobal;
		public final UUID ownerId;
		public final String ownerType;
		public final UUID customerId, typeId, segmentId, chainId, networkId, hierarchyNodeId, distributorId;
		public final boolean excluding;
		public final UUID relationId, entityTagId, groupId;

		public Json(CustomerScopeDefinitionBase e)
		{
			super(e);
			// Reads the private fields directly, which a nested class is allowed to do, instead of
			// going through the getters.
			isGlobal = e._isGlobal; ownerId = e._ownerId; ownerType = e._ownerType; customerId = e._customerId;
			typeId = e._typeId; segmentId = e._segmentId; chainId = e._chainId; networkId = e._networkId;
			hierarchyNodeId = e._hierarchyNodeId; distributorId = e._distributorId; excluding = e._excluding;
			relationId = e._relationId; entityTagId = e._entityTagId; groupId = e._groupId;
		}
	}
}
