/*
 * Drives the two screens that create a business case, the visit's realization step and the
 * customer detail's last tab, through Robolectric on rows seeded by BusinessCaseFixture. Each test
 * clicks the add button, passes the next started intent to created to load the saved case, and
 * then checks the rows the click wrote. The second test also makes the case type inactive to reach
 * the error path.
 */
package cz.solmetro.sfa.ui.businesscase;

import static cz.solmetro.sfa.entities.CustomerFilterTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityBusinessCase;
import cz.solmetro.sfa.entities.ActivityType;
import cz.solmetro.sfa.entities.BusinessCase;
import cz.solmetro.sfa.entities.BusinessCaseType;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Scenario;
import cz.solmetro.sfa.ui.MainActivity;
import cz.solmetro.sfa.ui.activity.RealizationActivity;
import cz.solmetro.sfa.ui.activity.VisitScreensTest;

import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * From a visit and from a customer's detail: the add button saves a case of the customer in
 * the first in-progress phase and opens it in the editor; the visit's step links it to the visit
 * (disconnect and connect toggle the link); without an active type an error shows.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessCaseCreateTest {

    /**
     * Asserts that the intent targets the case editor, then loads the case whose UUID travels
     * under the editor's fully qualified extra key. Both tests read the new case this way, so the
     * key string must stay equal to the one the editor's intent is built with.
     */
    private static BusinessCase created(Intent editor) {
        assertEquals(BusinessCaseEditActivity.class.getName(), editor.getComponent().getClassName());
        return SfaApp.getInstance().getDao(BusinessCase.class).load((UUID) editor.getSerializableExtra(
                "cz.solmetro.sfa.ui.businesscase.BusinessCaseEditActivity.ActivityIntent.BusinessCaseId"));
    }

    @Test
    public void visitStepCreatesALinkedCaseAndTogglesTheLink() throws Exception {
        BusinessCaseFixture data = new BusinessCaseFixture();
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The scenario is tied to the visit type through RelatedActivityTypeId. Its two steps at
        // positions 1 and 2 make the first step's title read 1/2 Cases.
        ActivityType visit = row(ActivityType.class, "{Id:'" + CatalogContainer.ActivityTypes.VISIT + "',Name:'Visit',State:'A',Category:'B'}");
        Scenario scenario = row(Scenario.class, "{Id:'" + UUID.randomUUID() + "',Name:'Sales visit',State:'A',RelatedActivityTypeId:'" + visit.getId() + "'}");
        VisitScreensTest.step(scenario, "Cases", 'B', 1);
        VisitScreensTest.step(scenario, "Notes", 'C', 2);
        RealizationActivity screen = VisitScreensTest.startVisit(launcher, visit, data.customer, scenario);
        // Background loads post their results to the main thread, so the looper is idled before
        // the title and the list are read.
        BusinessCaseFixture.idle();
        assertEquals("1/2 Cases", ((TextView) screen.findViewById(R.id.realization_step_title)).getText().toString());

        // The add button on the Cases step saves the case at once. The editor intent already
        // carries an ID that loads to a stored case in the fixture's in-progress phase, for the
        // visited customer.
        screen.findViewById(R.id.btnAddNew).performClick();
        BusinessCase created = created(shadowOf(screen).getNextStartedActivity());
        assertEquals(data.inProgress.getId(), created.getCurrentPhaseId());
        assertEquals(data.customer.getId(), created.getCustomerId());
        BusinessCaseFixture.idle();
        // find with no text returns the first visible ListView under the step container. Its one
        // row is the case just created.
        ListView list = BusinessCaseFixture.find(screen.findViewById(R.id.realization_step_container), ListView.class, null);
        assertEquals(1, list.getAdapter().getCount());

        ((View) BusinessCaseFixture.find(list, TextView.class, screen.getString(R.string.business_case_do_not_connect_action)).getParent()).performClick();
        List<ActivityBusinessCase> links = SfaApp.getInstance().getDao(ActivityBusinessCase.class).getByFilter(new cz.solmetro.amber.dao.queryclauses.IClause[0]);
        assertEquals(1, links.size());
        assertEquals(EntityState.Inactive, links.get(0).getState());
        BusinessCaseFixture.idle();
        ((View) BusinessCaseFixture.find(list, TextView.class, screen.getString(R.string.business_case_connect_action)).getParent()).performClick();
        links = SfaApp.getInstance().getDao(ActivityBusinessCase.class).getByFilter(new cz.solmetro.amber.dao.queryclauses.IClause[0]);
        assertEquals(1, links.size());
        assertEquals(EntityState.Active, links.get(0).getState());
        assertEquals(created.getId(), links.get(0).getBusinessCaseId());
        // Next leaves the Cases step, so the screen's first fragment is no longer visible.
        screen.findViewById(R.id.btnNext).performClick();
        assertFalse(screen.getSupportFragmentManager().getFragments().get(0).isVisible());
    }

    @Test
    public void customerDetailTabCreatesACaseAndWithoutATypeShowsTheError() throws Exception {
        BusinessCaseFixture data = new BusinessCaseFixture();
        // MainActivity opens on the customer list. Clicking row 0 with a freshly built row view
        // opens the only customer this test seeds.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BusinessCaseFixture.idle();
        ListView customers = main.findViewById(R.id.listview);
        customers.performItemClick(customers.getAdapter().getView(0, null, customers), 0, 0);
        BusinessCaseFixture.idle();
        TabLayout tabs = main.findViewById(R.id.detail_tabs);
        // The business-case tab is expected to be the last one. The tab is selected by index and
        // its text is checked after that, so a change in tab order fails the assertion.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        BusinessCaseFixture.idle();
        assertEquals(main.getString(R.string.customer_tab_business_cases), tabs.getTabAt(tabs.getTabCount() - 1).getText().toString());

        // The new case takes the customer and, as its org unit, the fixture's area.
        main.findViewById(R.id.btnAddNew).performClick();
        BusinessCase created = created(shadowOf(main).getNextStartedActivity());
        assertEquals(data.customer.getId(), created.getCustomerId());
        assertEquals(data.area.getId(), created.getOrgUnitId());

        // Making the only case type inactive (State I) leaves no active type. The second add then
        // shows the dialog tagged Error and saves nothing, so the case count stays at the one case
        // from the first click.
        data.type.updateFromJson(new org.json.JSONObject("{Id:'" + data.type.getId() + "',Name:'Sale',State:'I'}"));
        SfaApp.getInstance().getDao(BusinessCaseType.class).save(data.type);
        main.findViewById(R.id.btnAddNew).performClick();
        BusinessCaseFixture.idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("Error"));
        assertEquals(1, SfaApp.getInstance().getDao(BusinessCase.class).getCountOf(new cz.solmetro.amber.dao.queryclauses.IClause[0]));
    }
}
