/*
 * Checks that two business visits added through the launcher's add-activity flow are saved for
 * today after an existing one. Setup seeds a user, an area, the visit type, one scenario, a
 * customer and a CustomerScopeDefinition tying the scenario to that customer, then saves a visit
 * at position 4 directly. Each loop round opens AddActivityActivity from the launcher menu, checks
 * its next-position extra, picks the first type and first customer, applies, and hands the
 * screen's result back to the launcher. The DAO must finally hold three activities of that
 * customer, scenario and type at positions 4, 5 and 6.
 */
package cz.solmetro.sfa.ui.activity;

import static cz.solmetro.sfa.entities.CustomerFilterTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.User;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityType;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerScopeDefinition;
import cz.solmetro.sfa.entities.Scenario;
import cz.solmetro.sfa.ui.MainActivity;

import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * From the launcher: a business visit by the only scenario for a customer picked in the list is saved for today, at the
 * position after the day's activities.
 */
@RunWith(RobolectricTestRunner.class)
public class AddActivityTest {

	@Test
	public void businessVisitsByScenarioForPickedCustomerAreSavedAtTheDaysNextPositions() throws Exception {
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		UserDayInfoProxy.clear();
		// Matches the LoginName of the User row seeded next.
		SfaPreferences.setUsername("agent");
		row(User.class, "{Id:'" + UUID.randomUUID() + "',LoginName:'agent',Name:'Agent',State:'A'}");
		OrgUnit area = row(OrgUnit.class, "{Id:'" + UUID.randomUUID() + "',Name:'Brno',HierarchyIndex:4,HierarchyPath:'/4/',IsForCurrentUser:true,State:'A'}");
		ActivityType visit = row(ActivityType.class, "{Id:'" + CatalogContainer.ActivityTypes.VISIT + "',Name:'Visit',State:'A',Category:'B'}");
		Scenario scenario = row(Scenario.class, "{Id:'" + UUID.randomUUID() + "',Name:'Sales visit',State:'A',RelatedActivityTypeId:'" + visit.getId() + "'}");
		Customer customer = row(Customer.class, "{Id:'" + UUID.randomUUID() + "',Name:'Alfa',State:'A',AreaId:'" + area.getId() + "'}");
		// Links the scenario (OwnerType 'SFA;Scenario') to this customer, the one the customer
		// list is expected to show.
		row(CustomerScopeDefinition.class, "{Id:'" + UUID.randomUUID() + "',OwnerId:'" + scenario.getId() + "',OwnerType:'SFA;Scenario',CustomerId:'" + customer.getId() + "'}");

		// two visits added one after the other take the positions after the day's one (position 4)
		new ActivitySfa(UserDayInfoProxy.getOrCreate(SfaDate.getToday()).getDayInfo(DbAdapter.getInstance().getCurrent()), visit, customer, 4, scenario).save();
		// Round one expects 5 and round two 6, which holds only if the visit added in round one is
		// counted.
		for (int position = 5; position <= 6; position++) {
			shadowOf(launcher).clickMenuItem(R.id.menu_add_activity);
			Intent intent = shadowOf(launcher).getNextStartedActivity();
			// The default of -1 makes a missing extra fail the assertion.
			assertEquals(position, intent.getIntExtra(AddActivityActivity.EXTRAS_NEXT_POSITION, -1));
			AddActivityActivity screen = Robolectric.buildActivity(AddActivityActivity.class, intent).setup().get();
			ListView types = screen.findViewById(android.R.id.list);
			// Picks the first entry of the type list, after which the customer list fills.
			types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
			ListView customers = screen.findViewById(R.id.listview);
			// Customers load asynchronously; the loop idles the main looper every 20 ms until the
			// list has rows or 10 seconds pass.
			for (long end = System.currentTimeMillis() + 10000; customers.getAdapter().getCount() == 0 && System.currentTimeMillis() < end; Thread.sleep(20)) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			customers.performItemClick(customers.getAdapter().getView(0, null, customers), 0, 0);
			screen.findViewById(R.id.apply).performClick();
			// Robolectric does not pass results between activities on its own, so the screen's
			// result intent is delivered to the launcher by hand.
			shadowOf(launcher).receiveResult(intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		}

		// An empty clause array puts no condition on the query, so every stored activity is
		// returned.
		List<ActivitySfa> saved = SfaApp.getInstance().getDao(ActivitySfa.class).getByFilter(new cz.solmetro.amber.dao.queryclauses.IClause[0]);
		assertEquals(3, saved.size());
		List<Integer> positions = new java.util.ArrayList<>();
		for (ActivitySfa activity : saved) {
			assertEquals(customer.getId(), activity.getCustomerId());
			assertEquals(scenario.getId(), activity.getScenarioDefinitionId());
			assertEquals(visit.getId(), activity.getTypeId());
			positions.add(activity.getPosition());
		}
		// Sorted so the check does not depend on the order the DAO returns rows in.
		java.util.Collections.sort(positions);
		assertEquals(java.util.Arrays.asList(4, 5, 6), positions);
	}
}
