/*
 * Each test saves its rows through the shared row and customer helpers of CustomerFilterTest. It
 * then builds a rule object or a parsed server reply and checks the answer against those rows. The
 * local headquarters helper gives a customer a node in the owner hierarchy, which both the tab
 * rule and the branch parsing depend on. The tests share no fields. The branch test reuses the
 * node that headquarters returns, so the reply can point at a real parent.
 */
package cz.solmetro.sfa.entities;

import static cz.solmetro.sfa.entities.CustomerFilterTest.customer;
import static cz.solmetro.sfa.entities.CustomerFilterTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.automax.CustomerSearchResolverOilResponse;
import cz.solmetro.sfa.entities.automax.IsBlueDivision;
import cz.solmetro.sfa.entities.automax.IsCustomerBranchTabVisible;
import cz.solmetro.sfa.entities.automax.IsYellowDivision;
import cz.solmetro.sfa.entities.automax.SkuCategoryIdByDivision;
import cz.solmetro.sfa.filters.CustomerAttribute;

import java.util.Collections;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Customer rules the customer jobs rest on: the branches tab, a branch filled from the server's
 * search, attribute edits, area links and the user's division.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerRulesTest {

    /**
     * Saves an active HEADQUARTERS node of the OWNER hierarchy for the customer, at index 5 with
     * path "/5/". Each call adds a row with a fresh id, and the branch test extends this path.
     */
    private static CustomerHierarchyNode headquarters(Customer customer) throws Exception {
        return row(CustomerHierarchyNode.class, new JSONObject().put("Id", UUID.randomUUID()).put("State", "A")
                .put("HierarchyIndex", 5).put("HierarchyPath", "/5/").put("CustomerId", customer.getId())
                .put("CustomerHierarchyId", CatalogContainer.CustomerHierarchies.OWNER)
                .put("NodeTypeId", CatalogContainer.CustomerHierarchyNodeTypes.HEADQUARTERS).toString());
    }

    @Test
    public void branchesTabShowsForCustomersAndNewProspectsWithHeadquarters() throws Exception {
        Customer customer = customer("Alfa", CatalogContainer.AutomaxCustomerRelation.CUSTOMER, 'A', null, "1");
        Customer prospect = customer("Beta", CatalogContainer.AutomaxCustomerRelation.PROSPECT, 'U', null, "2");
        // Has the same relation as the first customer but is never given a node, so it shows that
        // the relation alone does not open the tab.
        Customer withoutNode = customer("Gama", CatalogContainer.AutomaxCustomerRelation.CUSTOMER, 'A', null, "3");
        headquarters(customer);
        headquarters(prospect);

        // The rule gets only a supplier of the id, so it sees what is saved for that id. A
        // customer with a headquarters node sees the tab; a prospect with one does not.
        assertTrue(new IsCustomerBranchTabVisible(customer::getId).value());
        assertFalse(new IsCustomerBranchTabVisible(prospect::getId).value());
        assertFalse(new IsCustomerBranchTabVisible(withoutNode::getId).value());
        // Once the prospect is set to NEW and saved, the same node is enough and the tab shows.
        prospect.setState(CustomerState.NEW);
        prospect.save();
        assertTrue(new IsCustomerBranchTabVisible(prospect::getId).value());
    }

    @Test
    public void branchFromServerSearchTakesTheFoundCustomerAndHangsUnderItsNode() throws Exception {
        Customer parent = customer("Alfa", CatalogContainer.AutomaxCustomerRelation.CUSTOMER, 'A', null, "12345678");
        CustomerHierarchyNode parentNode = headquarters(parent);
        // The OWNER hierarchy row itself is saved too, alongside the node, before the reply is
        // parsed.
        row(CustomerHierarchy.class, "{Id:'" + CatalogContainer.CustomerHierarchies.OWNER + "',Name:'Owner',State:'A'}");
        // Shaped like the server's search reply. It carries the found customer's fields, with
        // SegmentId as an explicit JSON null, and a found node that carries parentNode's id and
        // path.
        String raw = new JSONObject().put("ResultInfoText", "")
                .put("FoundCustomer", new JSONObject().put("Name", "Alfa").put("ICO", "12345678").put("DIC", "CZ12345678")
                        .put("CreditLimit", "1000").put("EmployeesCount", "10-19").put("SegmentId", JSONObject.NULL))
                .put("FoundCustomerHierarchyNode", new JSONObject().put("Id", parentNode.getId()).put("HierarchyPath", "/5/")
                        .put("CustomerHierarchyId", CatalogContainer.CustomerHierarchies.OWNER)).toString();
        CustomerSearchResolverOilResponse response = new CustomerSearchResolverOilResponse(raw);
        assertTrue(response.isSuccess());

        Customer branch = new Customer(true);
        // The found customer's DIC and credit limit are copied onto a blank branch, and the credit
        // limit text "1000" comes back as a decimal.
        response.updateCustomerBranch(branch);
        assertEquals("CZ12345678", branch.getDIC());
        assertEquals(new SfaDecimal("1000"), branch.getCreditLimit());
        CustomerHierarchyNode node = new CustomerHierarchyNode();
        // The index is set first because the new path is the found node's path plus this index:
        // "/5/" + "42" + "/" gives "/5/42/". Its two segments give level 2.
        node.setHierarchyIndex(42);
        response.updateCustomerBranchNode(node);
        assertEquals("/5/42/", node.getHierarchyPath());
        assertEquals(parentNode.getId(), node.getParentId());
        assertEquals(CatalogContainer.CustomerHierarchies.OWNER, node.getCustomerHierarchyId());
        assertEquals(2, node.getHierarchyLevel());
    }

    @Test
    public void attributeEditsAreSavedAndAreaLinksCount() throws Exception {
        Customer customer = customer("Alfa", CatalogContainer.AutomaxCustomerRelation.CUSTOMER, 'A', null, "1");
        PaymentMode cash = row(PaymentMode.class, "{Id:'" + UUID.randomUUID() + "',Name:'Cash',State:'A'}");
        // Each updateValue call writes the attribute. The cache is cleared before loading, so the
        // checks read the saved row and not the object in memory.
        CustomerAttribute.DIC.updateValue(customer, "CZ1");
        CustomerAttribute.PAYMENT_MODE.updateValue(customer, cash);
        SfaApp.getInstance().getDao(Customer.class).clearCache();
        Customer stored = SfaApp.getInstance().getDao(Customer.class).load(customer.getId());
        assertEquals("CZ1", stored.getDIC());
        assertEquals(cash, stored.getPaymentMode());
        // The reloaded customer still reports itself as changed after the attribute edits.
        assertTrue(stored.isChanged());

        UUID area = UUID.randomUUID();
        stored.setAreaId(area);
        // createCustomerArea turns the area set just before into the customer's single area link.
        stored.createCustomerArea();
        assertEquals(Collections.singletonList(area), stored.getAreaIds());
    }

    @Test
    public void divisionIsTheOneWhoseIndexIsAWholeSegmentOfTheUsersAreaPath() throws Exception {
        // Blue has index 1 and Yellow index 12, and the user's area path is "/12/40/". "1" appears
        // only inside the segment "12", so Blue must not match, while Yellow is a whole segment
        // and must match.
        row(OrgUnit.class, "{Id:'" + CatalogContainer.AutomaxOrgUnit.BLUE + "',Name:'Blue',HierarchyIndex:1,HierarchyPath:'/1/',State:'A'}");
        row(OrgUnit.class, "{Id:'" + CatalogContainer.AutomaxOrgUnit.YELLOW + "',Name:'Yellow',HierarchyIndex:12,HierarchyPath:'/12/',State:'A'}");
        row(OrgUnit.class, "{Id:'" + UUID.randomUUID() + "',Name:'Area',HierarchyIndex:40,HierarchyPath:'/12/40/',IsForCurrentUser:true,State:'A'}");

        assertFalse(new IsBlueDivision().value());
        assertTrue(new IsYellowDivision().value());
        // The SKU category id expected for the yellow division.
        assertEquals(UUID.fromString("9f878298-be2a-489c-b3ef-75351b43dae1"), new SkuCategoryIdByDivision().value());
    }
}
