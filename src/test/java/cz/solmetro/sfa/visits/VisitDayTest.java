/*
 * Checks two read paths over one day's activities of the current user. After the launcher is set
 * up and the static day cache is cleared, rows are stored directly through the row helper.
 * ActivitySfaListData.getByFilter then builds the day's list rows with order totals, and
 * ActivityMapData.load picks what the day map shows. Helpers write activities dated today and
 * orders whose amounts are given as decimal strings.
 */
package cz.solmetro.sfa.visits;

import static cz.solmetro.sfa.entities.CustomerFilterTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.User;
import cz.solmetro.sfa.data.ActivitySfaListData;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityType;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.Order;
import cz.solmetro.sfa.entities.Scenario;
import cz.solmetro.sfa.filters.ActivitySfaFilter;
import cz.solmetro.sfa.filters.CustomerFilter;
import cz.solmetro.sfa.ui.MainActivity;
import cz.solmetro.sfa.ui.activity.ActivityMapData;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * From the app's start: the day's activity rows carry their orders' totals, and the day's map
 * keeps the activities to show in tour plan order with the filtered customers not yet visited.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitDayTest {

    /**
     * Writes a date as "/Date(millis)/" with epoch milliseconds; the epoch itself gives
     * "/Date(0)/".
     */
    private static String day(SfaDate date) {
        return "/Date(" + date.toDate().getTime() + ")/";
    }

    /**
     * The state is stored as a one-letter string. A null customer or scenario id is passed to put
     * as plain null, which drops the CustomerId or ScenarioDefinitionId key. Every activity is
     * dated today and planned by the given user.
     */
    private static ActivitySfa activity(User user, Customer customer, char state, int position, UUID typeId, UUID scenarioId) throws Exception {
        return row(ActivitySfa.class, new JSONObject().put("Id", UUID.randomUUID()).put("CustomerId", customer == null ? null : customer.getId())
                .put("State", String.valueOf(state)).put("RealizationDate", day(SfaDate.getToday())).put("PlannedById", user.getId())
                .put("Position", position).put("TypeId", typeId).put("ScenarioDefinitionId", scenarioId).toString());
    }

    /**
     * Adds an order for the activity's customer with the given state and totals. Type, info type,
     * area and creator get new random ids, and the base price copies the price without VAT.
     */
    private static void order(ActivitySfa activity, String state, String withoutVat, String withVat, String pieces) throws Exception {
        row(Order.class, new JSONObject().put("Id", UUID.randomUUID()).put("ActivityId", activity.getId()).put("CustomerId", activity.getCustomerId())
                .put("TypeId", UUID.randomUUID()).put("InfoTypeId", UUID.randomUUID()).put("OrderNumber", "1").put("PlacementDate", day(SfaDate.getToday()))
                .put("DeliveryDate", day(SfaDate.getToday())).put("TotalPriceWithoutVAT", withoutVat).put("TotalPriceWithVAT", withVat)
                .put("AmountOfBasicUnits", pieces).put("TotalUniqueSku", 1).put("Comment", "").put("State", state).put("AreaId", UUID.randomUUID())
                .put("BasePrice", withoutVat).put("CreatedById", UUID.randomUUID()).put("IsPreOrder", false).put("Code", "")
                .put("NotifyProcessedToEmailAddress", "").toString());
    }

    @Test
    public void dayRowsTotalOrdersAndTheMapKeepsActivitiesToShow() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // UserDayInfoProxy keeps a static cache, so it is emptied once the app is up and before
        // the day row is fetched.
        UserDayInfoProxy.clear();
        User agent = VisitRealizationTest.currentUser();
        // The visit type uses the catalogue's VISIT id. The office type is excluded from the map,
        // and the scenario is explicitly not excluded.
        UUID visit = row(ActivityType.class, "{Id:'" + CatalogContainer.ActivityTypes.VISIT + "',Name:'Visit',State:'A',Category:'B'}").getId();
        UUID hidden = row(ActivityType.class, "{Id:'" + UUID.randomUUID() + "',Name:'Office',State:'A',Category:'N',ExcludedFromMap:true}").getId();
        UUID shown = row(Scenario.class, "{Id:'" + UUID.randomUUID() + "',Name:'Shown',State:'A',ExcludedFromMap:false}").getId();
        Customer alfa = row(Customer.class, "{Id:'" + UUID.randomUUID() + "',Name:'Alfa',State:'A'}");
        Customer beta = row(Customer.class, "{Id:'" + UUID.randomUUID() + "',Name:'Beta',State:'A'}");
        Customer gama = row(Customer.class, "{Id:'" + UUID.randomUUID() + "',Name:'Gama',State:'A'}");
        // Activities are stored out of tour order, with position 2 before 1, and in states R, P
        // and C.
        ActivitySfa second = activity(agent, beta, 'R', 2, visit, null);
        ActivitySfa first = activity(agent, alfa, 'P', 1, visit, null);
        activity(agent, gama, 'C', 0, visit, null);
        // Both office activities have no customer and the excluded type; only the second one
        // carries the shown scenario.
        activity(agent, null, 'P', 3, hidden, null);
        ActivitySfa shownOffice = activity(agent, null, 'P', 4, hidden, shown);
        // Of Beta's three orders, the one in state X is left out of the totals. The rest add up to
        // 100 + 50.5 = 150.5 without VAT, 121 + 61.1 = 182.1 with VAT, and 4 + 2 = 6 pieces across
        // 2 orders.
        order(second, "C", "100", "121", "4");
        order(second, "R", "50.5", "61.1", "2");
        order(second, "X", "900", "999", "9");

        List<ActivitySfaListData> rows = ActivitySfaListData.getByFilter(ActivitySfaFilter.getForDay(SfaDate.getToday(), agent.getId(), null),
                DbAdapter.getInstance().getCurrent(), UserDayInfoProxy.getOrCreate(SfaDate.getToday()));
        // The list keeps all five of today's activities, including the cancelled one and the
        // excluded one.
        assertEquals(5, rows.size());
        ActivitySfaListData row = rows.stream().filter(r -> r.activityId.equals(second.getId())).findFirst().get();
        assertEquals(2, row.ordersCnt);
        assertEquals(150.5, row.totalPriceWithoutVAT, 0.001);
        assertEquals(182.1, row.totalPriceWithVAT, 0.001);
        assertEquals(6, row.totalPcs);
        // An activity without a scenario leaves excludedByScenario null.
        assertNull(row.excludedByScenario);

        // Cancelled and hidden ones go; the rest in tour plan order; Gama was not visited.
        ActivityMapData map = new ActivityMapData(SfaDate.getToday(), new CustomerFilter());
        // Loads with a default CustomerFilter.
        map.load();
        // The expected ids follow positions 1, 2 and 4. The C activity at position 0 and the
        // excluded office activity at position 3 are dropped even though position 0 sorts first.
        assertEquals(Arrays.asList(first.getId(), second.getId(), shownOffice.getId()),
                Arrays.asList(map.getActivities().stream().map(r -> r.activityId).toArray()));
        // Alfa and Beta are absent because they have activities on the map.
        assertEquals(Arrays.asList(gama), map.getCustomers());
    }
}
