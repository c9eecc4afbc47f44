/*
 * Loads the rows of the customer list on the loader's background thread and returns them as
 * CustomerListItem objects. The filter passed to the constructor picks how the SQL is built. If it
 * carries a scenario id, a hand-built select keeps only customers inside that scenario's scope
 * definitions, adds a point colour column chosen by a setting, and reuses the filter's other
 * clauses. Otherwise CustomerListItem.ClauseProvider builds the whole select from the filter. In
 * both cases the query runs through DbAdapter, and the cursor is turned into a collection by
 * CustomerListItem.CursorConvertor.
 */
package cz.solmetro.sfa.ui.customer;

import android.content.Context;
import android.database.Cursor;

import com.j256.ormlite.stmt.StatementBuilder;

import cz.solmetro.amber.collections.CollectionBase;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.queryclauses.ColumnClause;
import cz.solmetro.amber.dao.queryclauses.FromClause;
import cz.solmetro.amber.dao.queryclauses.GroupByClause;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.JoinClause;
import cz.solmetro.amber.dao.queryclauses.JoinOperator;
import cz.solmetro.amber.dao.queryclauses.RawColumnClause;
import cz.solmetro.amber.dao.queryclauses.RawJoinClause;
import cz.solmetro.amber.dao.queryclauses.RawSortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SqlSelectGenerator;
import cz.solmetro.amber.dao.queryclauses.TableClauseCollection;
import cz.solmetro.amber.ui.base.AsyncTaskLoaderBase;
import cz.solmetro.sfa.data.CustomerListItem;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.filters.CustomerFilter;
import cz.solmetro.sfa.filters.CustomerScopeDefinitionFilterClause;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CustomersLoader extends AsyncTaskLoaderBase<List<CustomerListItem>> {

    /**
     * The filter is kept by reference and read again on every loadInBackground call, so later
     * changes to the same filter object apply to the next load.
     */
    private final CustomerFilter _filter;

    public CustomersLoader(Context context, CustomerFilter filter) {
        super(context);
        _filter = filter;
        // Registers Customer with the base loader's observed classes; the constructor does this
        // once for the life of the loader.
        setObservedClasses(Customer.class);
    }

    @Override
    public List<CustomerListItem> loadInBackground() {
        try {
            final String sql;
            // With a scenario, a customer is listed when at least one of the scenario's scope
            // definitions matches it and none of the matching ones is excluding. The rows are
            // grouped by customer id and then filtered with HAVING MAX(excluding) = 0. For
            // example, a global include (excluding 0) together with an exclusion on the customer's
            // chain (excluding 1) gives MAX 1, so that customer is dropped.
            if (_filter.scenarioId != null) {
                // The scenario id selects which scope definitions take part: the inner subquery
                // keeps rows whose owner_type is 'SFA;Scenario' and whose owner_id is this id.
                UUID scenarioId = _filter.scenarioId;

                List<IClause> clauses = new ArrayList<>();

                // Scope-definition and sorting clauses are left out here because this branch
                // supplies both itself, the scope through the CSD join and the ordering through
                // the RawSortingClause built from sortingMode. The remaining clauses are applied
                // to tblCustomer through a TableClauseCollection.
                for (IClause clause : _filter.getFilter()) {
                    if (!(clause instanceof CustomerScopeDefinitionFilterClause) && !(clause instanceof SortingClause)) {
                        clauses.add(clause);
                    }
                }

                // Every branch of the switch yields a column aliased CustomerColor, so the
                // converter always finds that column whatever the point mode. Both the
                // direct-order mode and the default produce fixed colour literals instead of a
                // table column.
                IClause pointColor;
                // This join is needed only for CUSTOMER_RELATION, because tblCustomerType and
                // tblCustomerSegment are already joined in the select below. In every other mode
                // it stays null and is passed to getSelect as null.
                JoinClause csPointColorJoinClause = null;
                switch (Setting.getCustomerListPointMode()) {
                    case CUSTOMER_TYPE:
                        pointColor = new ColumnClause("tblCustomerType", "color", "CustomerColor");
                        break;
                    case CUSTOMER_SEGMENT:
                        pointColor = new ColumnClause("tblCustomerSegment", "color", "CustomerColor");
                        break;
                    case CUSTOMER_RELATION:
                        csPointColorJoinClause = new JoinClause(JoinOperator.LEFT, "tblCustomerRelation", "id", "tblCustomer", "customer_relation_id");
                        pointColor = new ColumnClause("tblCustomerRelation", "color", "CustomerColor");
                        break;
                    case CUSTOMER_IS_DIRECT_ORDER_ALLOWED:
                        pointColor = new RawColumnClause("CASE WHEN tblCustomer.is_direct_order_allowed THEN '#d80073' ELSE '#0050ef' END AS CustomerColor");
                        break;
                    default:
                        pointColor = new RawColumnClause("'#ffffff' AS CustomerColor");
                }

                // The aliased raw joins (TYPE, SEGMENT, CHAIN, NETWORK, HIERARCHY, ENTITY_TAG,
                // COMP_GROUP) exist only to match scope definitions. The unaliased joins feed the
                // name, colour and optimization columns. A definition matches a customer if any of
                // these holds: it is global, it names the customer directly, it shares the
                // customer's relation, distributor, tag or group, or the customer's hierarchy_path
                // contains "/index/". For example, index 5 matches the path "/1/5/9/". If an index
                // is NULL, the concatenation becomes NULL and that test fails. The relation column
                // and its condition are switched by the same setting, so they are always added
                // together. The INNER join removes customers that no definition matches.
                sql = new SqlSelectGenerator().getSelect(
                        new ColumnClause("tblCustomer", "id", "Id"),
                        new ColumnClause("tblCustomer", "name", "Name"),
                        new ColumnClause("tblCustomer", "street", "AddressStreet"),
                        new ColumnClause("tblCustomer", "address_land_registry_number", "AddressLandRegistryNumber"),
                        new ColumnClause("tblCustomer", "address_house_number", "AddressHouseNumber"),
                        new ColumnClause("tblCustomer", "city", "AddressCity"),
                        new ColumnClause("tblCustomer", "contact_name", "ContactName"),
                        new ColumnClause("tblCustomer", "phone", "Phone"),
                        new ColumnClause("tblCustomerSegment", "name", "SegmentName"),
                        new ColumnClause("tblCustomerType", "name", "TypeName"),
                        new ColumnClause("tblCustomerOptimization", "last_activity_date_for_list", "LastActivityDateForList"),
                        new ColumnClause("tblCustomer", "visit_frequency", "VisitFrequency"),
                        new ColumnClause("tblCustomer", "customer_relation_id", "RelationId"),
                        new ColumnClause("tblCustomer", "state", "State"),
                        pointColor,

                        new FromClause("tblCustomer"),

                        new RawJoinClause(JoinOperator.LEFT, "tblCustomerType TYPE ON TYPE.id = tblCustomer.type_id"),
                        new RawJoinClause(JoinOperator.LEFT, "tblCustomerSegment SEGMENT ON SEGMENT.id = tblCustomer.segment_id"),
                        new RawJoinClause(JoinOperator.LEFT, "tblCustomerChain CHAIN ON CHAIN.id = tblCustomer.chain_id"),
                        new RawJoinClause(JoinOperator.LEFT, "tblCustomerNetwork NETWORK ON NETWORK.id = tblCustomer.network_id"),
                        new RawJoinClause(JoinOperator.LEFT, "tblCustomerHierarchyNode HIERARCHY ON HIERARCHY.customer_id = tblCustomer.id"),
                        new RawJoinClause(JoinOperator.LEFT, "tblCustomerEntityTag ENTITY_TAG ON ENTITY_TAG.customer_id = tblCustomer.id"),
                        new RawJoinClause(JoinOperator.LEFT, "tblComputedGroupMember COMP_GROUP ON COMP_GROUP.member_id = tblCustomer.id"),

                        new JoinClause(JoinOperator.LEFT, "tblCustomerOptimization", "customer_id", "tblCustomer", "id"),
                        new JoinClause(JoinOperator.LEFT, "tblCustomerSegment", "id", "tblCustomer", "segment_id"),
                        new JoinClause(JoinOperator.LEFT, "tblCustomerType", "id", "tblCustomer", "type_id"),
                        csPointColorJoinClause,
                        new RawJoinClause(JoinOperator.INNER,
                                "(\n" +
                                        "    SELECT\n" +
                                        "      INNER_CSD.excluding AS excluding,\n" +
                                        "      INNER_CSD.is_global AS is_global,\n" +
                                        "      INNER_CSD.customer_id AS customer_id,\n" +
                                        "      INNER_TYPE.hierarchy_index AS type_hierarchy_index,\n" +
                                        "      INNER_SEGMENT.hierarchy_index AS segment_hierarchy_index,\n" +
                                        "      INNER_CHAIN.hierarchy_index AS chain_hierarchy_index,\n" +
                                        "      INNER_NETWORK.hierarchy_index AS network_hierarchy_index,\n" +
                                        "      INNER_HIERARCHY.hierarchy_index AS hierarchy_hierarchy_index,\n" +
                                        (Setting.getCustomersScopeDefRelationEnabled() ? "      INNER_CSD.relation_id AS relation_id,\n" : "") +
                                        "      INNER_CSD.distributor_id AS distributor_id,\n" +
                                        "      INNER_CSD.entity_tag_id AS entity_tag_id,\n" +
                                        "      INNER_CSD.group_id AS group_id\n" +
                                        "    FROM tblCustomerScopeDefinition INNER_CSD\n" +
                                        "      LEFT JOIN tblCustomerType INNER_TYPE ON INNER_TYPE.id = INNER_CSD.type_id\n" +
                                        "      LEFT JOIN tblCustomerSegment INNER_SEGMENT ON INNER_SEGMENT.id = INNER_CSD.segment_id\n" +
                                        "      LEFT JOIN tblCustomerChain INNER_CHAIN ON INNER_CHAIN.id = INNER_CSD.chain_id\n" +
                                        "      LEFT JOIN tblCustomerNetwork INNER_NETWORK ON INNER_NETWORK.id = INNER_CSD.network_id\n" +
                                        "      LEFT JOIN tblCustomerHierarchyNode INNER_HIERARCHY ON INNER_HIERARCHY.id = INNER_CSD.hierarchy_node_id\n" +
                                        "    WHERE\n" +
                                        "      INNER_CSD.owner_type = 'SFA;Scenario'\n" +
                                        "      AND INNER_CSD.owner_id = '" + scenarioId + "'\n" +
                                        "  ) CSD ON\n" +
                                        "      CSD.is_global = 1\n" +
                                        "      OR tblCustomer.id = CSD.customer_id\n" +
                                        "      OR TYPE.hierarchy_path LIKE '%/' || CSD.type_hierarchy_index || '/%'\n" +
                                        "      OR SEGMENT.hierarchy_path LIKE '%/' || CSD.segment_hierarchy_index || '/%'\n" +
                                        "      OR CHAIN.hierarchy_path LIKE '%/' || CSD.chain_hierarchy_index || '/%'\n" +
                                        "      OR NETWORK.hierarchy_path LIKE '%/' || CSD.network_hierarchy_index || '/%'\n" +
                                        "      OR HIERARCHY.hierarchy_path LIKE '%/' || CSD.hierarchy_hierarchy_index || '/%'\n" +
                                        (Setting.getCustomersScopeDefRelationEnabled() ? "      OR tblCustomer.customer_relation_id = CSD.relation_id\n" : "") +
                                        "      OR tblCustomer.distributor_id = CSD.distributor_id\n" +
                                        "      OR CSD.entity_tag_id = ENTITY_TAG.entity_tag_id\n" +
                                        "      OR CSD.group_id = COMP_GROUP.group_id"
                        ),
                        new GroupByClause("tblCustomer.id\nHAVING MAX(CSD.excluding) = 0"),

                        new TableClauseCollection("tblCustomer", clauses.toArray(new IClause[0])),

                        new RawSortingClause(_filter.sortingMode.getRawOrderBy())
                );
            } else {
                // Without a scenario, the entire clause set comes from
                // CustomerListItem.ClauseProvider for the same filter, with no scope join or
                // colour column added here.
                sql = new SqlSelectGenerator().getSelect(new CustomerListItem.ClauseProvider().getSelectClauses(_filter));
            }
            // The cursor is closed when this block exits, right after the CollectionBase
            // constructor returns, so the rows are read during construction. The returned
            // collection cannot go back to the cursor afterwards.
            try (Cursor cursor = DbAdapter.getInstance().getDb().getCursor(sql, StatementBuilder.StatementType.SELECT)) {
                return new CollectionBase<CustomerListItem>(cursor, new CustomerListItem.CursorConvertor());
            }
        } catch (SQLException ex) {
            // The SQLException is wrapped unchecked so it can leave loadInBackground, which
            // declares no checked exceptions.
            throw new RuntimeException(ex);
        }
    }
}
