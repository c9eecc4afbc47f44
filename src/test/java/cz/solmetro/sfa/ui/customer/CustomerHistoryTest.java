/*
 * Robolectric tests open a seeded customer from the launcher of MainActivity and exercise the
 * detail tabs. selectCustomer seeds the agent user, an area, the visit activity type, a two-step
 * scenario, and the customer. It also seeds four visits: realized, planned and started for the
 * customer, plus one for an unrelated customer. It then opens the only launcher row and keeps
 * customer, main and planned for the tests. activitiesTab selects tab 1 and finds its ListView
 * through the depth-first find. await and card read the asynchronously filled list. The contacts
 * test selects tab 2 and renames the customer through a text dialog.
 */
package cz.solmetro.sfa.ui.customer;

import static cz.solmetro.sfa.entities.CustomerFilterTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.tabs.TabLayout;

import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.User;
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
import cz.solmetro.sfa.ui.activity.VisitScreensTest;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * From the launcher: a customer's Activities tab shows its visits as history cards,
 * a planned one opens with its planning comment editable; the Contacts tab renames the customer.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerHistoryTest {
	private Customer customer;
	private MainActivity main;
	private ActivitySfa planned;

	@Before
	public void selectCustomer() throws Exception {
		// The proxy is reset through a static call before seeding, so cached day information from
		// an earlier test does not leak into this one.
		UserDayInfoProxy.clear();
		// The username matches the seeded user's LoginName, which makes the agent the current user
		// that performs every visit.
		SfaPreferences.setUsername("agent");
		User agent = row(User.class, "{Id:'" + UUID.randomUUID() + "',LoginName:'agent',Name:'Agent',State:'A'}");
		OrgUnit area = row(OrgUnit.class, "{Id:'" + UUID.randomUUID() + "',Name:'Brno',HierarchyIndex:4,HierarchyPath:'/4/',IsForCurrentUser:true,State:'A'}");
		row(ActivityType.class, "{Id:'" + CatalogContainer.ActivityTypes.VISIT + "',Name:'Visit',State:'A',Category:'B'}");
		Scenario scenario = row(Scenario.class, "{Id:'" + UUID.randomUUID() + "',Name:'Sales visit',State:'A',RelatedActivityTypeId:'"
				+ CatalogContainer.ActivityTypes.VISIT + "'}");
		VisitScreensTest.step(scenario, "Plan", 'P', 1);
		VisitScreensTest.step(scenario, "Notes", 'C', 2);
		customer = row(Customer.class, "{Id:'" + UUID.randomUUID() + "',Name:'Alfa',State:'A',RelationId:'"
				+ CatalogContainer.AutomaxCustomerRelation.CUSTOMER + "',AreaId:'" + area.getId() + "'}");
		// Template placeholders, in order: visit id, customer id, state letter, realization time
		// in the "/Date(millis)/" form, and one extra JSON field. For example, the next line fills
		// them with a random id, Alfa, "R", the millis of 2026-11-02, and a Description.
		String visit = "{Id:'%s',CustomerId:'%s',State:'%s',RealizationDate:'/Date(%d)/',PerformedById:'" + agent.getId()
				+ "',TypeId:'" + CatalogContainer.ActivityTypes.VISIT + "',ScenarioDefinitionId:'" + scenario.getId() + "',AreaId:'" + area.getId() + "',%s}";
		row(ActivitySfa.class, String.format(visit, UUID.randomUUID(), customer.getId(), "R", new SfaDate(2026, 11, 2).toDate().getTime(), "Description:'Signed the order'"));
		planned = row(ActivitySfa.class, String.format(visit, UUID.randomUUID(), customer.getId(), "P", new SfaDate(2026, 12, 24).toDate().getTime(), "PlanningDescription:'Bring samples'"));
		row(ActivitySfa.class, String.format(visit, UUID.randomUUID(), customer.getId(), "S", new SfaDate(2026, 12, 10).toDate().getTime(), "Position:1"));
		// This visit belongs to a random customer id, so the Activities tab must show 3 rows, not
		// 4.
		row(ActivitySfa.class, String.format(visit, UUID.randomUUID(), UUID.randomUUID(), "R", new SfaDate(2026, 12, 1).toDate().getTime(), "Position:2"));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = main.findViewById(R.id.listview);
		// The launcher list fills asynchronously. Only one customer is seeded, so row 0 is Alfa,
		// and clicking it opens Alfa's detail tabs.
		await(() -> list.getAdapter().getCount() > 0);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private interface Condition {
		boolean holds() throws Exception;
	}

	/**
	 * Polls every 20 ms for up to 10 seconds, idling the main looper on each round so posted
	 * callbacks and load results are delivered. It fails with "timed out" when the deadline passes
	 * first.
	 */
	private static void await(Condition done) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !done.holds(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Flattens a view tree depth-first into the texts of all its TextViews, each followed by "|",
	 * so a card's content can be checked with contains.
	 */
	private static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "|";
		}
		StringBuilder text = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text.append(text(((ViewGroup) view).getChildAt(i)));
		}
		return text.toString();
	}

	/**
	 * Tab index 1 is the Activities tab. Idling lets its fragment attach before the detail
	 * container is searched.
	 */
	private ListView activitiesTab() {
		((TabLayout) main.findViewById(R.id.detail_tabs)).getTabAt(1).select();
		shadowOf(Looper.getMainLooper()).idle();
		return find(main.findViewById(R.id.detail_container));
	}

	/**
	 * Children are searched before the view itself, so the first ListView in depth-first order is
	 * returned, or null when the subtree has none.
	 */
	private static ListView find(View view) {
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = find(((ViewGroup) view).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return view instanceof ListView ? (ListView) view : null;
	}

	/**
	 * The adapter renders a fresh card with no convert view, so nothing from an earlier bind is
	 * reused.
	 */
	private static String card(ListView list, int position) {
		return text(list.getAdapter().getView(position, null, list));
	}

	@Test
	public void activitiesTabShowsTheCustomersVisitsAsHistoryCardsNewestFirst() throws Exception {
		ListView list = activitiesTab();
		await(() -> list.getAdapter().getCount() == 3);
		// Newest first: the planned visit (2026-12-24) comes before the started one (2026-12-10),
		// which comes before the realized one (2026-11-02).
		assertEquals(planned.getId(), ((ActivitySfa) list.getAdapter().getItem(0)).getId());
		assertEquals(ActivityState.STARTED, ((ActivitySfa) list.getAdapter().getItem(1)).getState());
		String realized = card(list, 2);
		// A history card shows the scenario name, the performer's name and the realization
		// description together.
		assertTrue(realized, realized.contains("Sales visit") && realized.contains("Agent") && realized.contains("Signed the order"));
	}

	@Test
	public void aPlannedVisitOpensUnstartedWithItsPlanningCommentEditableAndSaved() throws Exception {
		ListView list = activitiesTab();
		await(() -> list.getAdapter().getCount() == 3);
		shadowOf(list).performItemClick(1);
		// A started visit of the current user opens no activity, so nothing is queued.
		assertNull("a started visit of the user has no read-only realization", shadowOf(main).getNextStartedActivity());
		shadowOf(list).performItemClick(2);
		Intent realized = shadowOf(main).getNextStartedActivity();
		// The realized visit at position 2 opens RealizationActivity in read-only mode.
		assertTrue(Robolectric.buildActivity(RealizationActivity.class, realized).setup().get().getIsReadOnly());

		shadowOf(list).performItemClick(0);
		RealizationActivity screen = Robolectric.buildActivity(RealizationActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The planned visit opens a non-read-only RealizationActivity whose first fragment exposes
		// the planning comment in an editable field.
		EditText comment = screen.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.txtCommentEditable);
		assertEquals(View.VISIBLE, comment.getVisibility());
		assertEquals("Bring samples", comment.getText().toString());
		comment.setText("Bring samples and prices");
		// The DAO is read right after the click with no looper idle, so the comment must be saved
		// during the click handling itself.
		screen.findViewById(R.id.btnNext).performClick();
		ActivitySfa saved = SfaApp.getInstance().getDao(ActivitySfa.class).getByIds(java.util.Collections.singletonList(planned.getId())).get(0);
		assertEquals("Bring samples and prices", saved.getPlanningDescription());
		// Saving the comment does not start the visit; it stays PLANNED.
		assertEquals(ActivityState.PLANNED, saved.getState());
	}

	@Test
	public void theContactsTabRenamesTheCustomerThroughTheTextDialog() throws Exception {
		((TabLayout) main.findViewById(R.id.detail_tabs)).getTabAt(2).select();
		shadowOf(Looper.getMainLooper()).idle();
		TextView title = main.findViewById(R.id.txtTitle);
		title.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("SimpleTextFragment")).getDialog();
		EditText name = dialog.findViewById(R.id.text);
		assertEquals("Alfa", name.getText().toString());
		// A name of only a space is refused: the dialog stays open with the required_value error.
		name.setText(" ");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue("an empty name is refused", dialog.isShowing());
		assertEquals(main.getString(R.string.required_value), name.getError().toString());

		name.setText("Alfa Oil");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After an accepted edit, both the stored customer and the visible title carry the new
		// name.
		assertEquals("Alfa Oil", SfaApp.getInstance().getDao(Customer.class).load(customer.getId()).getName());
		assertEquals("Alfa Oil", title.getText().toString());
	}
}
