/*
 * Robolectric tests for starting and planning a visit from the customer list in MainActivity.
 * Before each test, selectCustomer() seeds a user, an org unit flagged for the current user, the
 * visit activity type and one customer in that area, then starts MainActivity, waits for the list
 * to show a row and taps it, so both tests begin with that customer selected. Rows are created
 * from JSON strings through CustomerFilterTest.row. Each test then acts on a menu item and reads
 * the saved ActivitySfa rows back through the DAO with an empty filter.
 */
package cz.solmetro.sfa.ui.customer;

import static cz.solmetro.sfa.entities.CustomerFilterTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.ui.DatePickerFragment;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.ActivityType;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.Scenario;
import cz.solmetro.sfa.ui.MainActivity;
import cz.solmetro.sfa.ui.activity.RealizationActivity;

import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * From the launcher: a scenario from the customer list's menu saves a visit, starts it and opens its
 * realization; a visit planned from the list on a picked date is saved as planned for that day.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanVisitTest {
	private Customer customer;
	private MainActivity main;

	@Before
	public void selectCustomer() throws Exception {
		// Resets UserDayInfoProxy through its static clear() before any data is seeded or a screen
		// starts.
		UserDayInfoProxy.clear();
		SfaPreferences.setUsername("agent");
		row(User.class, "{Id:'" + UUID.randomUUID() + "',LoginName:'agent',Name:'Agent',State:'A'}");
		OrgUnit area = row(OrgUnit.class, "{Id:'" + UUID.randomUUID() + "',Name:'Brno',HierarchyIndex:4,HierarchyPath:'/4/',IsForCurrentUser:true,State:'A'}");
		row(ActivityType.class, "{Id:'" + CatalogContainer.ActivityTypes.VISIT + "',Name:'Visit',State:'A',Category:'B'}");
		// The customer's area is the seeded org unit, the only one flagged IsForCurrentUser.
		customer = row(Customer.class, "{Id:'" + UUID.randomUUID() + "',Name:'Alfa',State:'A',RelationId:'"
				+ CatalogContainer.AutomaxCustomerRelation.CUSTOMER + "',AreaId:'" + area.getId() + "'}");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = main.findViewById(R.id.listview);
		// Waits up to 10 s for the list to fill; if it stays empty, getView(0) below fails.
		for (long end = System.currentTimeMillis() + 10000; list.getAdapter().getCount() == 0 && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void scenarioFromTheMenuStartsTheVisitAndOpensItsRealization() throws Exception {
		Scenario scenario = row(Scenario.class, "{Id:'" + UUID.randomUUID() + "',Name:'Sales visit',State:'A',RelatedActivityTypeId:'"
				+ CatalogContainer.ActivityTypes.VISIT + "'}");
		shadowOf(SfaApp.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// The item id is an offset from ACTION_SETTINGS; the assertions expect it to save and
		// start a visit using the seeded scenario.
		shadowOf(main).clickMenuItem(CustomerSectionFragment.ACTION_SETTINGS + 2);
		shadowOf(Looper.getMainLooper()).idle();

		// An empty filter returns every activity; the first one must be the new visit, linked to
		// the customer and the scenario, in state STARTED.
		ActivitySfa saved = SfaApp.getInstance().getDao(ActivitySfa.class).getByFilter(new cz.solmetro.amber.dao.queryclauses.IClause[0]).get(0);
		assertEquals(customer.getId(), saved.getCustomerId());
		assertEquals(scenario.getId(), saved.getScenarioDefinitionId());
		assertEquals(ActivityState.STARTED, saved.getState());
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(RealizationActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void visitPlannedOnPickedDateIsSavedForThatDay() throws Exception {
		shadowOf(main).clickMenuItem(R.id.menu_item_visit_activity_planning);
		shadowOf(Looper.getMainLooper()).idle();
		// Only top-level fragments are searched, and the last DatePickerFragment found is kept.
		DatePickerFragment picker = null;
		for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			picker = f instanceof DatePickerFragment ? (DatePickerFragment) f : picker;
		}
		DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
		// The picker's month is zero-based, so month 11 here is month 12 in the SfaDate compared
		// below.
		dialog.updateDate(2026, 11, 24);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		List<ActivitySfa> saved = SfaApp.getInstance().getDao(ActivitySfa.class).getByFilter(new cz.solmetro.amber.dao.queryclauses.IClause[0]);
		// Exactly one activity must be saved, in state PLANNED on the picked day.
		assertEquals(1, saved.size());
		assertEquals(customer.getId(), saved.get(0).getCustomerId());
		assertEquals(ActivityState.PLANNED, saved.get(0).getState());
		assertEquals(new SfaDate(2026, 12, 24), saved.get(0).getRealizationDate());
	}
}
