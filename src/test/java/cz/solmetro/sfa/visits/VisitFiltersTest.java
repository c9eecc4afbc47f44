/*
 * Exercises the queries that decide what a visit can use: ScenarioFilter's business and
 * acquisition filters, Customer.getScenarios for an area, ActivitySfaFilter.getForDay with and
 * without the current user's areas, OwnedAreas over the org-unit hierarchy, and
 * TripTemplateProxy's grouping of templates. Each test sets up MainActivity, stores rows through
 * the row helper and reads them back through the app's DAOs. standIn loads whole JSON table files
 * from stubs/syncserver/data/tables, so the last test runs on that catalogue. Results are compared
 * as lists, so each check also fixes the order.
 */
package cz.solmetro.sfa.visits;

import static cz.solmetro.sfa.entities.CustomerFilterTest.row;
import static org.junit.Assert.assertEquals;

import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.OrgUnitSetMember;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.TripTemplateProxy;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityType;
import cz.solmetro.sfa.entities.AreasForCurrentUser;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerArea;
import cz.solmetro.sfa.entities.CustomerScopeDefinition;
import cz.solmetro.sfa.entities.OwnedAreas;
import cz.solmetro.sfa.entities.Scenario;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.entities.ScenarioStepType;
import cz.solmetro.sfa.entities.TripTemplate;
import cz.solmetro.sfa.entities.TripTemplateItem;
import cz.solmetro.sfa.filters.ActivitySfaFilter;
import cz.solmetro.sfa.filters.ScenarioFilter;
import cz.solmetro.sfa.ui.MainActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.json.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The scenarios offered (also from the sync stand-in's catalogue) for business and acquisition visits and for a customer in an
 * area, the activities of the user's day, the owned areas and the trip templates.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitFiltersTest {

    /**
     * Builds a scenario of the given activity type. more is raw JSON text placed right after the
     * type id, so it must start with a comma, as in ",State:'A'".
     */
    private static Scenario scenario(String name, UUID typeId, String more) throws Exception {
        return row(Scenario.class, "{Id:'" + UUID.randomUUID() + "',Name:'" + name + "',RelatedActivityTypeId:'" + typeId + "'" + more + "}");
    }

    /**
     * Reads the name of each item and casts anything that is not an OrgUnit to Scenario, so other
     * entity types would fail the cast.
     */
    private static <T extends SfaEntity> List<String> names(List<T> items) {
        List<String> names = new ArrayList<>();
        for (T item : items) {
            names.add(item instanceof OrgUnit ? ((OrgUnit) item).getName() : ((Scenario) item).getName());
        }
        return names;
    }

    @Test
    public void scenariosAreOfferedByTypeStateScopeAndArea() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Brno is flagged as the current user's unit and Praha is not.
        OrgUnit brno = row(OrgUnit.class, "{Id:'" + UUID.randomUUID() + "',Name:'Brno',HierarchyIndex:4,HierarchyPath:'/4/',IsForCurrentUser:true,State:'A'}");
        OrgUnit praha = row(OrgUnit.class, "{Id:'" + UUID.randomUUID() + "',Name:'Praha',HierarchyIndex:5,HierarchyPath:'/5/',State:'A'}");
        row(ActivityType.class, "{Id:'" + CatalogContainer.ActivityTypes.VISIT + "',Name:'Visit',State:'A',Category:'B'}");
        row(ActivityType.class, "{Id:'" + CatalogContainer.ActivityTypes.ACQUISITION_VISIT + "',Name:'Acquisition',State:'A',Category:'B'}");
        UUID meeting = row(ActivityType.class, "{Id:'" + UUID.randomUUID() + "',Name:'Meeting',State:'A',Category:'N'}").getId();
        UUID visit = CatalogContainer.ActivityTypes.VISIT;
        // Only Sales and Prague only are active VISIT scenarios that can be realized on mobile.
        // Old is inactive, Offline is disabled for mobile, and Acquire and Team have other types.
        Scenario sales = scenario("Sales", visit, ",State:'A'");
        scenario("Old", visit, ",State:'I'");
        scenario("Offline", visit, ",State:'A',EnableRealizationOnMobileClient:false");
        scenario("Acquire", CatalogContainer.ActivityTypes.ACQUISITION_VISIT, ",State:'A'");
        scenario("Team", meeting, ",State:'A'");
        UUID pragueSet = UUID.randomUUID();
        // Prague only is limited by AreaScopesId to an entity set whose only member, added next,
        // is Praha.
        Scenario prague = scenario("Prague only", visit, ",State:'A',AreaScopesId:'" + pragueSet + "'");
        row(OrgUnitSetMember.class, "{Id:'" + UUID.randomUUID() + "',EntitySetId:'" + pragueSet + "',OrgUnitId:'" + praha.getId() + "'}");

        // The expected order puts Prague only before Sales.
        assertEquals(Arrays.asList("Prague only", "Sales"), names(SfaApp.getInstance().getDao(Scenario.class).getByFilter(ScenarioFilter.getFilterForBusinessActivity())));
        assertEquals(Collections.singletonList("Acquire"), names(SfaApp.getInstance().getDao(Scenario.class).getByFilter(ScenarioFilter.getFilterForAcquisitionActivity())));

        // The customer is in the scope of both visit scenarios; Prague only is not assigned to Brno.
        Customer alfa = row(Customer.class, "{Id:'" + UUID.randomUUID() + "',Name:'Alfa',State:'A',AreaId:'" + brno.getId() + "'}");
        Customer beta = row(Customer.class, "{Id:'" + UUID.randomUUID() + "',Name:'Beta',State:'A',AreaId:'" + brno.getId() + "'}");
        // Both visit scenarios name Alfa in their customer scope, and Beta is in neither.
        for (Scenario s : Arrays.asList(sales, prague)) {
            row(CustomerScopeDefinition.class, "{Id:'" + UUID.randomUUID() + "',OwnerId:'" + s.getId() + "',OwnerType:'SFA;Scenario',CustomerId:'" + alfa.getId() + "'}");
        }
        assertEquals(Collections.singletonList("Sales"), names(alfa.getScenarios(visit, brno.getId())));
        // The area passed in, not the customer's own AreaId, decides the area scope, so asking for
        // Praha gives Alfa both scenarios.
        assertEquals(Arrays.asList("Prague only", "Sales"), names(alfa.getScenarios(visit, praha.getId())));
        // Beta is outside every customer scope and gets an empty list even in its own area.
        assertEquals(Collections.emptyList(), names(beta.getScenarios(visit, brno.getId())));
    }

    @Test
    public void dayActivitiesOwnedAreasAndTripTemplates() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        User agent = VisitRealizationTest.currentUser();
        OrgUnit brno = row(OrgUnit.class, "{Id:'" + UUID.randomUUID() + "',Name:'Brno',HierarchyIndex:4,HierarchyPath:'/4/',IsForCurrentUser:true,State:'A'}");
        row(OrgUnit.class, "{Id:'" + UUID.randomUUID() + "',Name:'Brno north',HierarchyIndex:7,HierarchyPath:'/4/7/',State:'A'}");
        row(OrgUnit.class, "{Id:'" + UUID.randomUUID() + "',Name:'Praha',HierarchyIndex:5,HierarchyPath:'/5/',State:'A'}");
        // Brno is the user's unit. Brno north, whose path extends Brno's '/4/', comes with it, and
        // Praha under '/5/' does not.
        assertEquals(Arrays.asList("Brno", "Brno north"), names(toList(new OwnedAreas())));

        SfaDate today = SfaDate.getToday();
        // PlannedById and AreaId are inserted raw, so callers pass a quoted id or the bare word
        // null.
        String activity = "{Id:'%s',State:'P',RealizationDate:'%s',PlannedById:%s,AreaId:%s}";
        String mine = UUID.randomUUID().toString();
        String inArea = UUID.randomUUID().toString();
        // The four rows are: the agent's today without an area, another planner's today in Brno,
        // the agent's tomorrow, and another planner's today without an area.
        row(ActivitySfa.class, String.format(activity, mine, day(today), "'" + agent.getId() + "'", "null"));
        row(ActivitySfa.class, String.format(activity, inArea, day(today), "'" + UUID.randomUUID() + "'", "'" + brno.getId() + "'"));
        row(ActivitySfa.class, String.format(activity, UUID.randomUUID(), day(today.addDays(1)), "'" + agent.getId() + "'", "null"));
        row(ActivitySfa.class, String.format(activity, UUID.randomUUID(), day(today), "'" + UUID.randomUUID() + "'", "null"));
        // Without an area set, only today's activities planned by the agent match.
        assertEquals(Collections.singletonList(mine), ids(ActivitySfaFilter.getForDay(today, agent.getId(), null)));
        // Passing the user's areas adds today's activities in those areas, whoever planned them.
        // Both lists are sorted so the comparison ignores order.
        List<String> withArea = ids(ActivitySfaFilter.getForDay(today, agent.getId(), new AreasForCurrentUser()));
        Collections.sort(withArea);
        List<String> expected = new ArrayList<>(Arrays.asList(mine, inArea));
        Collections.sort(expected);
        assertEquals(expected, withArea);

        // Templates of one name are one trip; its items keep their template's order.
        Customer alfa = row(Customer.class, "{Id:'" + UUID.randomUUID() + "',Name:'Alfa',State:'A'}");
        Customer beta = row(Customer.class, "{Id:'" + UUID.randomUUID() + "',Name:'Beta',State:'A'}");
        TripTemplate monday = row(TripTemplate.class, "{Id:'" + UUID.randomUUID() + "',Name:'Monday',State:'A',AreaId:'" + brno.getId() + "'}");
        // Friday is inactive and must not come back as a trip.
        row(TripTemplate.class, "{Id:'" + UUID.randomUUID() + "',Name:'Friday',State:'I'}");
        String item = "{Id:'%s',TripTemplateId:'" + monday.getId() + "',CustomerId:'%s',Position:%d,State:'A'}";
        // Beta at position 2 is stored before Alfa at position 1.
        row(TripTemplateItem.class, String.format(item, UUID.randomUUID(), beta.getId(), 2));
        row(TripTemplateItem.class, String.format(item, UUID.randomUUID(), alfa.getId(), 1));
        List<TripTemplateProxy> trips = TripTemplateProxy.getTripTemplates();
        assertEquals(1, trips.size());
        // GetFirstId gives the id of the trip's first template, here the only one, Monday.
        assertEquals(monday.getId(), trips.get(0).GetFirstId());
        // The trip's area resolves from Monday's AreaId.
        assertEquals("Brno", trips.get(0).getArea().getName());
        List<TripTemplateItem> items = trips.get(0).getItems();
        // Items come back by Position, so Alfa comes first although it was stored second.
        assertEquals("Alfa", items.get(0).getCustomer().getName());
        assertEquals("Beta", items.get(1).getCustomer().getName());
    }

    /**
     * Stores the rows of a stand-in table file as the sync does.
     */
    public static <T extends SfaEntity> void standIn(Class<T> type, String file) throws Exception {
        // Reads the whole file as UTF-8 from a path relative to the working directory and stores
        // each array element as one row. A missing file makes readAllBytes throw, and an empty
        // array stores nothing.
        JSONArray rows = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/syncserver/data/tables", file)), StandardCharsets.UTF_8));
        for (int i = 0; i < rows.length(); i++) {
            row(type, rows.getJSONObject(i).toString());
        }
    }

    @Test
    public void standInCatalogueOffersTheSalesVisitForItsCustomer() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Each call stores one table file's rows before the customer and its scenarios are read.
        standIn(OrgUnit.class, "AMBER.OrgUnit.json");
        standIn(Customer.class, "SFA.Customer.json");
        standIn(CustomerArea.class, "SFA.CustomerArea.json");
        standIn(ActivityType.class, "SFA.ActivityType.json");
        standIn(Scenario.class, "SFA.Scenario.json");
        standIn(ScenarioStep.class, "SFA.ScenarioStep.json");
        standIn(CustomerScopeDefinition.class, "SFA.CustomerScopeDefinition.json");
        // Loads one customer from those rows by a fixed id.
        Customer customer = SfaApp.getInstance().getDao(Customer.class).load(UUID.fromString("6f1c2a10-0000-4000-8000-000000000050"));
        // Takes the first of the current user's areas; if the loaded org units mark none, next()
        // throws.
        OrgUnit area = new AreasForCurrentUser().iterator().next();
        List<Scenario> scenarios = customer.getScenarios(CatalogContainer.ActivityTypes.VISIT, area.getId());
        assertEquals(Collections.singletonList("Sales visit"), names(scenarios));
        // The scenario's steps must come back in exactly this order of step types.
        assertEquals(Arrays.asList(ScenarioStepType.PLANNING_COMMENT, ScenarioStepType.BUSINESS_CASES, ScenarioStepType.SECONDARY_PLACEMENTS,
                ScenarioStepType.COMMENT), scenarios.get(0).getSteps().stream().map(ScenarioStep::getStepType).collect(Collectors.toList()));
        // The same data gives exactly one acquisition scenario.
        assertEquals(Collections.singletonList("Acquisition"), names(SfaApp.getInstance().getDao(Scenario.class).getByFilter(ScenarioFilter.getFilterForAcquisitionActivity())));
    }

    /**
     * Same epoch-millisecond date form as in the row JSON.
     */
    private static String day(SfaDate date) {
        return "/Date(" + date.toDate().getTime() + ")/";
    }

    /**
     * Copies an Iterable into a list in iteration order so OwnedAreas can be compared with a list.
     */
    private static <T> List<T> toList(Iterable<T> items) {
        List<T> list = new ArrayList<>();
        items.forEach(list::add);
        return list;
    }

    /**
     * Runs the filter through the ActivitySfa DAO and returns the ids as strings, in the order the
     * DAO gives.
     */
    private static List<String> ids(ActivitySfaFilter filter) {
        List<String> ids = new ArrayList<>();
        for (ActivitySfa a : SfaApp.getInstance().getDao(ActivitySfa.class).getByFilter(filter)) {
            ids.add(a.getId().toString());
        }
        return ids;
    }
}
