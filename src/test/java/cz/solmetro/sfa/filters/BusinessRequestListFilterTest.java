/*
 * Builds a small org-unit and category hierarchy and one customer with a planned activity five
 * days ahead, stores two open requests in different units, then drives BusinessRequestListFilter
 * through updateProperties. The change listener queries the BusinessRequest DAO with the filter's
 * built BusinessRequestFilter and records the names it gets back. The test asserts on those names
 * right after updateProperties returns.
 */
package cz.solmetro.sfa.filters;

import static cz.solmetro.sfa.entities.CustomerFilterTest.customer;
import static cz.solmetro.sfa.entities.CustomerFilterTest.row;
import static org.junit.Assert.assertEquals;

import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.BusinessRequest;
import cz.solmetro.sfa.entities.BusinessRequestCategory;
import cz.solmetro.sfa.entities.BusinessRequestState;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The list filter, set as the list screen sets it, finds requests of the chosen org unit and category or
 * of ones beneath them, whose customer has a visit planned in the chosen days.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessRequestListFilterTest {

    /**
     * Stores an active entity of the given type with a random id, HierarchyIndex 1 and the given
     * path as both Name and HierarchyPath; a path such as "/7/8/" extends "/7/" to place a node
     * beneath it.
     */
    private static <T extends cz.solmetro.amber.entities.SfaEntity> T node(Class<T> type, String path) throws Exception {
        return row(type, "{Id:'" + UUID.randomUUID() + "',Name:'" + path + "',State:'A',HierarchyIndex:1,HierarchyPath:'" + path + "'}");
    }

    @Test
    public void findsRequestsOfSubUnitsAndSubCategoriesWithAVisitInTheDays() throws Exception {
        // north's path extends brno's and praha's does not, so with brno chosen only north's
        // request should be kept.
        OrgUnit brno = node(OrgUnit.class, "/7/"), north = node(OrgUnit.class, "/7/8/"), praha = node(OrgUnit.class, "/9/");
        // oils lies beneath service, which is the category handed to the filter.
        BusinessRequestCategory service = node(BusinessRequestCategory.class, "/1/"), oils = node(BusinessRequestCategory.class, "/1/2/");
        Customer alfa = customer("Alfa", CatalogContainer.AutomaxCustomerRelation.CUSTOMER, 'A', null, "1");
        SfaDate day = SfaDate.getToday().addDays(5);
        // A planned ('P') activity of alfa dated on day; the window from day minus one to day
        // contains it.
        row(ActivitySfa.class, "{Id:'" + UUID.randomUUID() + "',CustomerId:'" + alfa.getId() + "',State:'P',RealizationDate:'/Date(" + day.toDate().getTime() + ")/'}");
        // Each request is named by its unit's path so the assertion can tell which one passed;
        // both share customer alfa and category oils, so only the org unit separates them.
        for (OrgUnit unit : new OrgUnit[]{north, praha})
            row(BusinessRequest.class, "{Id:'" + UUID.randomUUID() + "',Name:'" + unit.getHierarchyPath() + "',State:'O',CustomerId:'" + alfa.getId()
                    + "',CategoryId:'" + oils.getId() + "',AssignedToOrgUnitId:'" + unit.getId() + "'}");

        List<String> listed = new ArrayList<>();
        BusinessRequestListFilter filter = new BusinessRequestListFilter();
        // The listener receives the filter back and runs the DAO query itself, so listed holds
        // whatever that query returned.
        filter.setOnFilterChangedListener(f -> {
            for (BusinessRequest r : SfaApp.getInstance().getDao(BusinessRequest.class).getByFilter(f.getBusinessRequestFilter()))
                listed.add(r.getName());
        });
        // Passes category service, the window from day minus one to day, state OPEN and brno's id,
        // leaving the other criteria null.
        filter.updateProperties(null, service, day.addDays(-1), day, BusinessRequestState.OPEN, null, null, brno.getId(), null,
                BusinessRequestSortingMode.BY_NEXT_ACTIVITY, SortingDirection.ASC, null, null, null, null, null, null);
        // Only north's request is listed: its unit is beneath brno, oils is beneath service and
        // alfa's visit falls in the window, while praha's unit is outside brno.
        assertEquals(List.of("/7/8/"), listed);
    }
}
