/*
 * Runs an acquisition visit end to end from the launcher. It seeds a user, an area, the
 * acquisition activity type with an Evidence step before an Assessment step, a country, a segment
 * and the setting for the registry button. The evidence step fills the customer from the
 * AresServer through AresService, the assessment checks the ICO against the sync server, and a
 * last Next realizes the visit, after which the stored prospect is checked. Both servers are
 * stopped in finally before a second part adds a planned activity through AddActivityActivity and
 * checks its new customer.
 */
package cz.solmetro.sfa.ui.activity;

import static cz.solmetro.sfa.entities.CustomerFilterTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.entities.Country;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SettingCore;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.ui.treeview.TreeViewSpinner;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.ares.AresService;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerSegment;
import cz.solmetro.sfa.entities.CustomerState;
import cz.solmetro.sfa.entities.Scenario;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.filters.ActivitySfaFilter;
import cz.solmetro.sfa.ui.MainActivity;
import cz.solmetro.sfa.ui.customer.CustomerSectionFragment;

import java.nio.file.Paths;
import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import aresserver.AresServer;

/**
 * From the launcher: an acquisition visit made without a customer gets a new undecided prospect in its area;
 * its evidence step fills the prospect from ARES (stand-in), the assessment (ICO check on the sync server stand-in)
 * makes it new.
 */
@RunWith(RobolectricTestRunner.class)
public class AcquisitionVisitTest {

	@Test
	public void acquisitionWithoutCustomerRealizesItsNewProspect() throws Exception {
		// The assessment's ICO check contacts this server, so it must be running before btnAssess
		// is clicked.
		syncserver.SyncServer server = cz.solmetro.sfa.ares.AresTest.startSyncServer();
		// Clears UserDayInfoProxy's state so no day record from an earlier test is reused.
		UserDayInfoProxy.clear();
		row(User.class, "{Id:'" + UUID.randomUUID() + "',LoginName:'agent',Name:'Agent',State:'A'}");
		// IsForCurrentUser marks this unit as the agent's area; the prospect's AreaId is expected
		// to be its id.
		OrgUnit area = row(OrgUnit.class, "{Id:'" + UUID.randomUUID() + "',Name:'Brno',HierarchyIndex:4,HierarchyPath:'/4/',IsForCurrentUser:true,State:'A'}");
		row(cz.solmetro.sfa.entities.ActivityType.class, "{Id:'" + CatalogContainer.ActivityTypes.ACQUISITION_VISIT + "',Name:'Acquisition visit',State:'A',Category:'B'}");
		Scenario scenario = row(Scenario.class, "{Id:'" + UUID.randomUUID() + "',Name:'Acquisition',State:'A',RelatedActivityTypeId:'" + CatalogContainer.ActivityTypes.ACQUISITION_VISIT + "'}");
		// Evidence at position 1 comes before Assessment at 2, so the first fragment is the
		// evidence form.
		VisitScreensTest.step(scenario, "Evidence", 'E', 1);
		VisitScreensTest.step(scenario, "Assessment", 'A', 2);
		row(Country.class, "{Id:'" + CatalogContainer.Countries.CZECH_REP + "',Name:'Czech Republic',State:'A',Code:'CZ'}");
		CustomerSegment garages = row(CustomerSegment.class, "{Id:'" + UUID.randomUUID() + "',Name:'Garages',State:'A',HierarchyIndex:1,HierarchyPath:'/1/'}");
		// The setting DISPLAY_SEARCH_IN_REGISTRY_BUTTON set to true; the test expects btnAres to
		// be visible with it.
		row(SettingCore.class, "{Id:'" + UUID.randomUUID() + "',Code:'" + Setting.DISPLAY_SEARCH_IN_REGISTRY_BUTTON + "',Value:'true'}");
		// The server answers from the register file; its baseUrl is stored below as the ARES_URL
		// preference for AresService to query.
		AresServer ares = new AresServer(0, Paths.get("stubs/ares/register.txt"));
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		PreferenceManager.getDefaultSharedPreferences(launcher).edit().putString(SfaPreferences.ARES_URL, ares.baseUrl()).commit();
		shadowOf(SfaApp.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		try {
			// The menu item with id ACTION_SETTINGS + 2 starts the acquisition visit; its started
			// intent is replayed to build the RealizationActivity.
			shadowOf(launcher).clickMenuItem(CustomerSectionFragment.ACTION_SETTINGS + 2);
			RealizationActivity screen = Robolectric.buildActivity(RealizationActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
			// Fragment 0 is the step with the lowest position, the evidence form.
			View evidence = screen.getSupportFragmentManager().getFragments().get(0).getView();
			((TextView) evidence.findViewById(R.id.ico)).setText("27074358");
			View aresButton = evidence.findViewById(R.id.btnAres);
			assertEquals(View.VISIBLE, aresButton.getVisibility());
			// The click only starts AresService; Robolectric does not run started services, so the
			// service is built from the captured intent and made to handle it here.
			aresButton.performClick();
			Robolectric.buildIntentService(AresService.class, shadowOf(SfaApp.getInstance()).getNextStartedService()).create().handleIntent();
			// Idling the main looper delivers the service's result and shows the dialog tagged
			// pendingDialog, whose btnApply accepts the fetched data.
			shadowOf(Looper.getMainLooper()).idle();
			((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("pendingDialog")).getDialog().findViewById(R.id.btnApply).performClick();
			((TreeViewSpinner) evidence.findViewById(R.id.acquisition_segment)).setSelected(Collections.singletonList(garages));
			// The segment is picked before Next, which leaves the evidence step for the
			// assessment.
			screen.findViewById(R.id.btnNext).performClick();

			screen.findViewById(R.id.btnAssess).performClick();
			// The check answers asynchronously, so the loop idles the main looper every 20 ms
			// until an alert dialog appears or 10 seconds pass.
			for (long end = System.currentTimeMillis() + 10000; ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			// The positive button takes the success path, which leaves the prospect NEW as
			// asserted below.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// From here AsyncTasks run inline, so the save behind the last Next completes before
			// the assertions.
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			screen.findViewById(R.id.btnNext).performClick();
			shadowOf(Looper.getMainLooper()).idle();

			// Reloaded from the DAO so the assertions see what was stored rather than the screen's
			// copy.
			ActivitySfa visit = SfaApp.getInstance().getDao(ActivitySfa.class).load(screen.getActivitySfa().getId());
			Customer prospect = visit.getCustomer();
			assertEquals(ActivityState.REALIZED, visit.getState());
			// Name and ICO come from the register answer and AreaId from the agent's area; joined
			// into one string so a failure shows all three.
			assertEquals("Autoservis Novák s.r.o. 27074358 " + area.getId(), prospect.getName() + " " + prospect.getICO() + " " + prospect.getAreaId());
			assertEquals(CatalogContainer.AutomaxCustomerRelation.PROSPECT, prospect.getRelationId());
			assertEquals(CustomerState.NEW, prospect.getState());
		} finally {
			server.stop();
			ares.stop();
		}

		// Second part: the add-activity screen picks the type-list entry at index 2 and applies
		// without choosing a customer.
		shadowOf(launcher).clickMenuItem(R.id.menu_add_activity);
		AddActivityActivity add = Robolectric.buildActivity(AddActivityActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		ListView types = add.findViewById(android.R.id.list);
		types.performItemClick(types.getAdapter().getView(2, null, types), 2, 2);
		add.findViewById(R.id.apply).performClick();
		// Today's planned activities of the current user; the first visit is REALIZED, so get(0)
		// is the one just added.
		ActivitySfaFilter filter = ActivitySfaFilter.getForDay(SfaDate.getToday(), User.getCurrentId(), null);
		filter.states = Collections.singletonList(ActivityState.PLANNED);
		ActivitySfa planned = SfaApp.getInstance().getDao(ActivitySfa.class).getByFilter(filter).get(0);
		// The customerless visit gets a new customer that is UNDECIDED in the agent's area.
		assertEquals(CustomerState.UNDECIDED + " " + area.getId(), planned.getCustomer().getState() + " " + planned.getCustomer().getAreaId());
	}
}
