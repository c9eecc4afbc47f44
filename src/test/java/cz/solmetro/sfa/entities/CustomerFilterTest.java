/*
 * Stores customer types, four customers with different relations, states, types and ICOs, and
 * scope definitions through `row`, which saves entities parsed from sync-style JSON. The test then
 * compares the names the Customer DAO returns for several CustomerFilter settings. The last part
 * builds the customer-list SQL from CustomerListItem's clause provider and reads the cursor
 * through its convertor. `row` and `customer` are public static, and
 * StoreCheckQuestionnaireInfoProviderTest imports `row`.
 */
package cz.solmetro.sfa.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.j256.ormlite.stmt.StatementBuilder;

import cz.solmetro.amber.collections.CollectionBase;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.queryclauses.SqlSelectGenerator;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.CustomerListItem;
import cz.solmetro.sfa.filters.CustomerFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The customer filter's clauses select the right customers from rows stored as the sync stores
 * them, in the list select too.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerFilterTest {
    private static final UUID SUSPECT = CatalogContainer.AutomaxCustomerRelation.SUSPECT;
    private static final UUID PROSPECT = CatalogContainer.AutomaxCustomerRelation.PROSPECT;
    private static final UUID CUSTOMER = CatalogContainer.AutomaxCustomerRelation.CUSTOMER;
    private static final UUID BRANCH = CatalogContainer.AutomaxCustomerRelation.BRANCH;

    /**
     * newInstance needs a no-argument constructor. The entity keeps the id from the JSON and is
     * returned after saving.
     */
    public static <T extends SfaEntity> T row(Class<T> type, String json) throws Exception {
        T entity = type.newInstance();
        entity.updateFromJson(new JSONObject(json));
        SfaApp.getInstance().getDao(type).save(entity);
        return entity;
    }

    /**
     * Every customer gets the same street, house number and city, so the list address can be
     * checked. The ICO may be empty.
     */
    public static Customer customer(String name, UUID relation, char state, UUID typeId, String ico) throws Exception {
        return row(Customer.class, new JSONObject().put("Id", UUID.randomUUID()).put("Name", name).put("RelationId", relation)
                .put("State", String.valueOf(state)).put("TypeId", typeId).put("ICO", ico).put("AddressStreet", "Main")
                .put("AddressHouseNumber", "7").put("AddressCity", "Brno").toString());
    }

    /**
     * Names are kept in the order the DAO returns the customers.
     */
    private static List<String> names(CustomerFilter filter) {
        List<String> names = new ArrayList<>();
        for (Customer c : SfaApp.getInstance().getDao(Customer.class).getByFilter(filter)) {
            names.add(c.getName());
        }
        return names;
    }

    @Test
    public void selectsCustomersByStateRelationTextTypeIcoAndScope() throws Exception {
        CustomerType root = row(CustomerType.class, "{Id:'" + UUID.randomUUID() + "',Name:'Root',State:'A',HierarchyIndex:1,HierarchyPath:'/1/'}");
        CustomerType child = row(CustomerType.class, "{Id:'" + UUID.randomUUID() + "',Name:'Child',State:'A',HierarchyIndex:2,HierarchyPath:'/1/2/'}");
        CustomerType other = row(CustomerType.class, "{Id:'" + UUID.randomUUID() + "',Name:'Other',State:'A',HierarchyIndex:3,HierarchyPath:'/3/'}");
        Customer alfa = customer("Alfa Motors", CUSTOMER, 'A', child.getId(), "12345678");
        customer("Beta Oil", PROSPECT, 'U', other.getId(), "87654321");
        customer("Gama", SUSPECT, 'D', root.getId(), "");
        customer("Delta branch", BRANCH, 'N', root.getId(), "");

        CustomerFilter filter = new CustomerFilter(Arrays.asList(SUSPECT, PROSPECT, CUSTOMER, BRANCH), Arrays.asList(SUSPECT, PROSPECT, CUSTOMER));
        filter.reset(false);
        // After reset(false) the filter counts as empty, yet it returns only Alfa (state A) and
        // Beta (state U), not Gama (D) or Delta (N).
        assertTrue(filter.isEmpty(false));
        assertEquals(Arrays.asList("Alfa Motors", "Beta Oil"), names(filter));

        // Alfa's type path /1/2/ lies under root's /1/, so filtering by root keeps Alfa. Beta's
        // type path /3/ does not.
        filter.typeId = root.getId();
        assertEquals(Collections.singletonList("Alfa Motors"), names(filter));
        filter.typeId = null;
        // "oil" matches "Beta Oil", so the name match ignores case. A set name also makes the
        // filter non-empty.
        filter.NameLike = "oil";
        assertFalse(filter.isEmpty(false));
        assertEquals(Collections.singletonList("Beta Oil"), names(filter));
        // Each reset clears the previous clause, so only one clause applies at a time.
        filter.reset(false);
        filter.Ico = "87654321";
        assertEquals(Collections.singletonList("Beta Oil"), names(filter));
        filter.reset(false);
        // An empty relation list selects no customer at all.
        filter.relationIds = new ArrayList<>();
        assertTrue(names(filter).isEmpty());

        // Scenario scope: all customers of the root type and its sub-types, except Alfa.
        UUID scenario = row(Scenario.class, "{Id:'" + UUID.randomUUID() + "',Name:'Visit'}").getId();
        // The first %s is the row id and the second is the field that makes the definition.
        String scope = "{Id:'%s',OwnerId:'" + scenario + "',OwnerType:'SFA;Scenario',%s}";
        row(CustomerScopeDefinition.class, String.format(scope, UUID.randomUUID(), "TypeId:'" + root.getId() + "'"));
        // The excluding definition removes Alfa. Gama and Delta have the root type itself, and
        // Beta's type is outside the scope.
        row(CustomerScopeDefinition.class, String.format(scope, UUID.randomUUID(), "CustomerId:'" + alfa.getId() + "',Excluding:true"));
        // This filter has no reset, and its result includes Gama and Delta, whose states the reset
        // filter left out.
        CustomerFilter scoped = new CustomerFilter();
        scoped.scenarioId = scenario;
        assertEquals(Arrays.asList("Delta branch", "Gama"), names(scoped));

        // The list select of the customer section, read as its rows.
        filter.reset(false);
        // The clause list becomes plain SQL that runs directly against the database.
        String sql = new SqlSelectGenerator().getSelect(new CustomerListItem.ClauseProvider().getSelectClauses(filter));
        try (Cursor cursor = DbAdapter.getInstance().getDb().getCursor(sql, StatementBuilder.StatementType.SELECT)) {
            CollectionBase<CustomerListItem> items = new CollectionBase<>(cursor, new CustomerListItem.CursorConvertor());
            // The same two customers as the reset filter, with Alfa first.
            assertEquals(2, items.size());
            assertEquals("Alfa Motors", items.get(0).getName());
            // The address joins street and house number, then the city: "Main 7, Brno".
            assertEquals("Main 7, Brno", items.get(0).getAddress());
            assertEquals(CustomerState.ACTIVE, items.get(0).getState());
            // No visit is stored for Alfa, so the last visit date is "-".
            assertEquals("-", items.get(0).getLastVisitDate());
        }
    }
}
