package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.queryclauses.FilterClause;
import cz.solmetro.sfa.entities.Setting;

import java.util.List;

/**
 * Customers in the scope of an owner: at least one of the owner's scope definitions (those of the
 * owner type that pass the owner filter, e.g. owner_id = X) matches the customer and none of the
 * matching ones is excluding. A type, segment, chain, network or hierarchy node definition also
 * matches the items below it, whose hierarchy path holds its index.
 */
public class CustomerScopeDefinitionFilterClause extends FilterClause
{
	private final String ownerType;
	private final FilterClause ownerFilter;

	public CustomerScopeDefinitionFilterClause(String ownerType, FilterClause ownerFilter)
	{
		this.ownerType = ownerType;
		this.ownerFilter = ownerFilter;
	}

	@Override
	public String getSql(String table, List<Object> args)
	{
		// Parameters are added in the order they stand in the text.
		String ownerTypeValue = value(ownerType, args);
		String owner = ownerFilter.getSql("CSD", args);
		return column(table, "id") + " IN (SELECT C.id FROM tblCustomer C"
				+ " LEFT JOIN tblCustomerType TYPE ON TYPE.id = C.type_id"
				+ " LEFT JOIN tblCustomerSegment SEGMENT ON SEGMENT.id = C.segment_id"
				+ " LEFT JOIN tblCustomerChain CHAIN ON CHAIN.id = C.chain_id"
				+ " LEFT JOIN tblCustomerNetwork NETWORK ON NETWORK.id = C.network_id"
				+ " LEFT JOIN tblCustomerHierarchyNode HIERARCHY ON HIERARCHY.customer_id = C.id"
				+ " LEFT JOIN tblCustomerEntityTag ENTITY_TAG ON ENTITY_TAG.customer_id = C.id"
				+ " LEFT JOIN tblComputedGroupMember COMP_GROUP ON COMP_GROUP.member_id = C.id"
				+ " JOIN tblCustomerScopeDefinition CSD ON CSD.owner_type = " + ownerTypeValue
				+ (owner == null ? "" : " AND " + owner)
				+ " LEFT JOIN tblCustomerType CSD_TYPE ON CSD_TYPE.id = CSD.type_id"
				+ " LEFT JOIN tblCustomerSegment CSD_SEGMENT ON CSD_SEGMENT.id = CSD.segment_id"
				+ " LEFT JOIN tblCustomerChain CSD_CHAIN ON CSD_CHAIN.id = CSD.chain_id"
				+ " LEFT JOIN tblCustomerNetwork CSD_NETWORK ON CSD_NETWORK.id = CSD.network_id"
				+ " LEFT JOIN tblCustomerHierarchyNode CSD_HIERARCHY ON CSD_HIERARCHY.id = CSD.hierarchy_node_id"
				+ " WHERE CSD.is_global = 1"
				+ " OR C.id = CSD.customer_id"
				+ " OR TYPE.hierarchy_path LIKE '%/' || CSD_TYPE.hierarchy_index || '/%'"
				+ " OR SEGMENT.hierarchy_path LIKE '%/' || CSD_SEGMENT.hierarchy_index || '/%'"
				+ " OR CHAIN.hierarchy_path LIKE '%/' || CSD_CHAIN.hierarchy_index || '/%'"
				+ " OR NETWORK.hierarchy_path LIKE '%/' || CSD_NETWORK.hierarchy_index || '/%'"
				+ " OR HIERARCHY.hierarchy_path LIKE '%/' || CSD_HIERARCHY.hierarchy_index || '/%'"
				+ (Setting.getCustomersScopeDefRelationEnabled() ? " OR C.customer_relation_id = CSD.relation_id" : "")
				+ " OR C.distributor_id = CSD.distributor_id"
				+ " OR CSD.entity_tag_id = ENTITY_TAG.entity_tag_id"
				+ " OR CSD.group_id = COMP_GROUP.group_id"
				+ " GROUP BY C.id HAVING MAX(CSD.excluding) = 0)";
	}
}
