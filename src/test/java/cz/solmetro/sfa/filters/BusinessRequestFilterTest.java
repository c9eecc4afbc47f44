/*
 * The request helper saves one request row, and names runs a filter through the BusinessRequest
 * DAO and returns the names in the order the DAO gives them. Each clause gets a fresh filter, so
 * only that clause decides the result.
 */
package cz.solmetro.sfa.filters;

import static cz.solmetro.sfa.entities.CustomerFilterTest.customer;
import static cz.solmetro.sfa.entities.CustomerFilterTest.row;
import static org.junit.Assert.assertEquals;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.BusinessRequest;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The business request filter's clauses run on the stored requests: the created-to day counts
 * whole, requests made outside an activity pass "not created in it", customers match by name.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessRequestFilterTest {

    /**
     * The created time is written in the "/Date(ms)/" form, 15 hours after created.toDate(). A
     * missing activity is written as an explicit JSON null instead of dropping the key.
     */
    private static void request(String name, Customer customer, SfaDate created, UUID activityId) throws Exception {
        row(BusinessRequest.class, new JSONObject().put("Id", UUID.randomUUID()).put("Name", name).put("State", "O")
                .put("CustomerId", customer.getId()).put("CreatedInActivityId", activityId == null ? JSONObject.NULL : activityId)
                .put("CreatedDate", "/Date(" + (created.toDate().getTime() + 15 * 3600_000L) + ")/").toString());
    }

    private static List<String> names(BusinessRequestFilter filter) {
        List<String> names = new ArrayList<>();
        for (BusinessRequest r : SfaApp.getInstance().getDao(BusinessRequest.class).getByFilter(filter)) {
            names.add(r.getName());
        }
        return names;
    }

    @Test
    public void clausesSelectTheRightRequests() throws Exception {
        Customer alfa = customer("Alfa", CatalogContainer.AutomaxCustomerRelation.CUSTOMER, 'A', null, "1");
        Customer beta = customer("Beta", CatalogContainer.AutomaxCustomerRelation.CUSTOMER, 'A', null, "2");
        UUID activity = UUID.randomUUID();
        SfaDate day = new SfaDate(2026, 3, 10);
        request("A in visit", alfa, day, activity);
        request("B outside", beta, day.addDays(1), null);

        BusinessRequestFilter filter = new BusinessRequestFilter();
        // A's time is 15 hours after day.toDate(), yet it passes, so the whole day counts. B,
        // created a day later, does not pass.
        filter.createdDateTo = day.toDate();
        assertEquals(List.of("A in visit"), names(filter));

        filter = new BusinessRequestFilter();
        // B has no activity and passes, while A, made in this activity, does not.
        filter.notCreatedInActivityId = activity;
        assertEquals(List.of("B outside"), names(filter));

        filter = new BusinessRequestFilter();
        // The lower-case "alf" is expected to match "Alfa", with isAfterDeadline set to false as
        // well.
        filter.customerNameLike = "alf";
        filter.isAfterDeadline = false;
        assertEquals(List.of("A in visit"), names(filter));
    }
}
