/*
 * Runs the launcher's business-case section end to end on the fixture. Three cases are seeded so
 * that only one is both open and in the user's area. The test switches the launcher to the
 * section, opens that case, and creates a new case from a customer returned by the picker
 * activity. It then repeats the creation with the case type inactive to reach the error dialog.
 */
package cz.solmetro.sfa.ui.businesscase;

import static cz.solmetro.sfa.entities.CustomerFilterTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.BusinessCase;
import cz.solmetro.sfa.entities.BusinessCasePhaseChangeLog;
import cz.solmetro.sfa.entities.BusinessCaseType;
import cz.solmetro.sfa.ui.MainActivity;
import cz.solmetro.sfa.ui.activity.SelectCustomerActivity;

import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The launcher's business-case section lists the open cases of the user's own area, a
 * case opens in its detail tabs; a customer picked for a new case gives a saved case in the first
 * in-progress phase with its first log entry, opened in the editor; without an active type an
 * error shows.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessCaseSectionTest {

    @Test
    public void listsOwnOpenCasesShowsTheDetailAndCreatesFromAPickedCustomer() throws Exception {
        BusinessCaseFixture data = new BusinessCaseFixture();
        data.businessCase("Fleet", SfaDate.getToday());
        // One case is moved to the won phase and one to a sibling area (path /12/41/, outside the
        // user's /12/40/). Neither should be listed.
        BusinessCase closed = data.businessCase("Closed", SfaDate.getToday());
        closed.setCurrentPhaseId(data.won.getId());
        closed.save();
        BusinessCase foreign = data.businessCase("Foreign", SfaDate.getToday());
        foreign.setOrgUnitId(row(OrgUnit.class, "{Id:'" + UUID.randomUUID() + "',Name:'Other',HierarchyIndex:41,HierarchyPath:'/12/41/',State:'A'}").getId());
        foreign.save();

        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits, for at most 20 idle rounds, until the customers' overview lands in the detail
        // container, so the switch below starts from the launcher's normal state.
        for (int i = 0; i < 20 && launcher.getSupportFragmentManager().findFragmentById(R.id.detail_container) == null; i++) {
            BusinessCaseFixture.idle();
        }
        assertNotNull("the customers' overview", launcher.getSupportFragmentManager().findFragmentById(R.id.detail_container));
        // After the menu switch, the master pane must span its parent's full width and the detail
        // container must be empty.
        shadowOf(launcher).clickMenuItem(R.id.menu_business_cases);
        BusinessCaseFixture.idle();
        // the section lays out its own panes over the whole width, without the customers' overview
        View master = launcher.findViewById(R.id.master_container);
        assertEquals(((View) master.getParent()).getWidth(), master.getWidth());
        assertNull(launcher.getSupportFragmentManager().findFragmentById(R.id.detail_container));
        Fragment section = launcher.getSupportFragmentManager().findFragmentById(R.id.master_container);
        ListView list = BusinessCaseFixture.find(section.getView(), ListView.class, null);
        // The single row is the open case of the user's own area.
        assertEquals(1, list.getAdapter().getCount());

        // Clicking the row shows the case's detail inside the section; it is found by the case's
        // name text.
        list.performItemClick(list.getChildAt(0), 0, 0);
        BusinessCaseFixture.idle();
        assertNotNull(BusinessCaseFixture.find(section.getView(), TextView.class, "Fleet"));

        // the phone picker lists the customers (coloured row icons) and returns the picked one
        section.getView().findViewById(R.id.btnAddNew).performClick();
        // The add button starts the picker, and the test builds the picker from that intent. It
        // populates the list, clicks row 0 and applies, and the result's SelectedIds must be a
        // one-element list with the customer's ID.
        SelectCustomerActivity picker = Robolectric.buildActivity(SelectCustomerActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        ListView customers = picker.findViewById(R.id.list);
        shadowOf(customers).populateItems();
        shadowOf(customers).performItemClick(0);
        picker.findViewById(R.id.apply).performClick();
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals(Collections.singletonList(data.customer.getId()), picked.getSerializableExtra("SelectedIds"));
        // Feeds the picker result back through the section with request code 52. The section then
        // saves the case in the in-progress phase for the user's area, with exactly one phase
        // change log, and starts the editor on it.
        section.onActivityResult(52, Activity.RESULT_OK, picked);
        Intent editor = shadowOf(launcher).getNextStartedActivity();
        assertEquals(BusinessCaseEditActivity.class.getName(), editor.getComponent().getClassName());
        BusinessCase created = SfaApp.getInstance().getDao(BusinessCase.class).load((UUID) editor.getSerializableExtra(
                "cz.solmetro.sfa.ui.businesscase.BusinessCaseEditActivity.ActivityIntent.BusinessCaseId"));
        assertEquals(data.inProgress.getId(), created.getCurrentPhaseId());
        assertEquals(data.area.getId(), created.getOrgUnitId());
        assertEquals(1, SfaApp.getInstance().getDao(BusinessCasePhaseChangeLog.class).getCountOf(new cz.solmetro.amber.dao.queryclauses.IClause[] {
                new cz.solmetro.amber.dao.queryclauses.EqualFilter("business_case_id", created.getId())}));

        // With the only type inactive, the same result now ends in the dialog tagged Error.
        data.type.updateFromJson(new org.json.JSONObject("{Id:'" + data.type.getId() + "',Name:'Sale',State:'I'}"));
        SfaApp.getInstance().getDao(BusinessCaseType.class).save(data.type);
        section.onActivityResult(52, Activity.RESULT_OK, picked);
        BusinessCaseFixture.idle();
        assertNotNull(launcher.getSupportFragmentManager().findFragmentByTag("Error"));
    }
}
