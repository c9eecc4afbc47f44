/*
 * Exercises RealizationActivity and the screens around a visit. setUp seeds an agent, an area, the
 * visit type, a scenario whose Notes comment step at position 1 precedes a Plan step at position
 * 2, and a customer. Each test starts a visit through startVisit, which saves and starts an
 * ActivitySfa for today and builds the realization screen from its intent, then drives step
 * fragments, menus and dialogs. Results are read back through stored to check what was persisted.
 * The static step and startVisit helpers are also used by AcquisitionVisitTest.
 */
package cz.solmetro.sfa.ui.activity;

import static cz.solmetro.sfa.entities.CustomerFilterTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.User;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.amber.entities.Country;
import cz.solmetro.sfa.entities.AcquisitionResultReason;
import cz.solmetro.sfa.entities.AcquisitionResultReasonType;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.ActivityType;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.InefficiencyReason;
import cz.solmetro.sfa.entities.Scenario;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.ui.MainActivity;

import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * From the app's start: a visit by scenario opens RealizationActivity, its steps
 * save the comments and finish it; the visit is marked inefficient; the launcher's day summary.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitScreensTest {
	private MainActivity launcher;
	private ActivityType visit;
	private Scenario scenario;
	public Customer customer;

	@Before
	public void setUp() throws Exception {
		// Run before the launcher is built as well as after each test, so roots kept from any
		// earlier test are dropped first.
		forgetFileProviderRoots();
		launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		UserDayInfoProxy.clear();
		SfaPreferences.setUsername("agent");
		row(User.class, "{Id:'" + UUID.randomUUID() + "',LoginName:'agent',Name:'Agent',State:'A'}");
		OrgUnit area = row(OrgUnit.class, "{Id:'" + UUID.randomUUID() + "',Name:'Brno',HierarchyIndex:4,HierarchyPath:'/4/',IsForCurrentUser:true,State:'A'}");
		visit = row(ActivityType.class, "{Id:'" + CatalogContainer.ActivityTypes.VISIT + "',Name:'Visit',State:'A',Category:'B'}");
		scenario = row(Scenario.class, "{Id:'" + UUID.randomUUID() + "',Name:'Sales visit',State:'A',RelatedActivityTypeId:'" + visit.getId() + "'}");
		// Plan is added first at position 2 and Notes at 1; the screen orders by position, so
		// Notes is step 1.
		step("Plan", 'P', 2);
		step("Notes", 'C', 1);
		customer = row(Customer.class, "{Id:'" + UUID.randomUUID() + "',Name:'Alfa',State:'A',AreaId:'" + area.getId() + "'}");
	}

	/** FileProvider keeps each test's storage roots statically. */
	@After
	public void forgetFileProviderRoots() throws Exception {
		// Delegates to PresentationActivityTest's helper so both classes clear the roots the same
		// way.
		new cz.solmetro.sfa.ui.presentation.PresentationActivityTest().forgetFileProviderRoots();
	}

	public void step(String name, char type, int position) throws Exception {
		step(scenario, name, type, position);
	}

	/**
	 * Stores an active ScenarioStep in the given scenario; the letter sets the step's kind and
	 * position its order among the steps.
	 */
	public static void step(Scenario scenario, String name, char type, int position) throws Exception {
		row(ScenarioStep.class, "{Id:'" + UUID.randomUUID() + "',ScenarioId:'" + scenario.getId() + "',Name:'" + name
				+ "',StepType:'" + type + "',Position:" + position + ",State:'A'}");
	}

	/** As the customer list starts a visit: saved, started, its realization opened. */
	public RealizationActivity startVisit() throws Exception {
		return startVisit(launcher, visit, customer, scenario);
	}

	/**
	 * The day record is saved before the activity is built from its day info; startRealization
	 * then starts the activity, and the intent is the one the app builds to open its realization.
	 */
	public static RealizationActivity startVisit(android.content.Context launcher, ActivityType visit, Customer customer, Scenario scenario) throws Exception {
		UserDayInfoProxy day = UserDayInfoProxy.getOrCreate(SfaDate.getToday());
		day.save();
		// Position 0 puts this visit first in the day.
		ActivitySfa activity = new ActivitySfa(day.getDayInfo(DbAdapter.getInstance().getCurrent()), visit, customer, 0, scenario);
		activity.save();
		activity.startRealization(day);
		Intent intent = ActivityUtils.createActivityRealizationIntent(launcher, activity);
		return Robolectric.buildActivity(RealizationActivity.class, intent).setup().get();
	}

	/**
	 * Reads the activity back by id through the DAO, so tests see the persisted row and not the
	 * screen's instance.
	 */
	private static ActivitySfa stored(ActivitySfa activity) {
		return SfaApp.getInstance().getDao(ActivitySfa.class).getByIds(java.util.Collections.singletonList(activity.getId())).get(0);
	}

	/**
	 * step is the fragment index, which follows step position: 0 is Notes, 1 is Plan.
	 */
	private static void type(RealizationActivity screen, int step, String text) {
		((EditText) screen.getSupportFragmentManager().getFragments().get(step).getView().findViewById(R.id.txtCommentEditable)).setText(text);
	}

	@Test
	public void scenarioStepsInOrderSaveTheCommentsAndFinishTheVisit() throws Exception {
		RealizationActivity screen = startVisit();
		TextView title = screen.findViewById(R.id.realization_step_title);
		Button next = screen.findViewById(R.id.btnNext);
		// The title is position, slash, step count, then the step name.
		assertEquals("1/2 Notes", title.getText().toString());
		assertTrue(screen.getSupportFragmentManager().getFragments().get(0).isVisible());
		type(screen, 0, "Met the owner");
		next.performClick();
		assertEquals("2/2 Plan", title.getText().toString());
		// On the last step Next reads finish_visit.
		assertEquals(screen.getString(R.string.finish_visit), next.getText().toString());
		// Going back and forward again must keep the comment typed on step 1, which is asserted
		// after the save.
		screen.findViewById(R.id.btnPrevious).performClick();
		assertEquals("1/2 Notes", title.getText().toString());
		next.performClick();
		type(screen, 1, "Call in May");

		// AsyncTasks now run inline, so the save behind the finishing Next completes once the
		// looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		next.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		ActivitySfa saved = stored(screen.getActivitySfa());
		// The Notes comment ends up as the description and the Plan step's text as the planning
		// description.
		assertEquals(ActivityState.REALIZED, saved.getState());
		assertEquals("Met the owner", saved.getDescription());
		assertEquals("Call in May", saved.getPlanningDescription());
	}

	@Test
	public void visitMarkedInefficientKeepsTheReason() throws Exception {
		// The only active reason, so clickOnItem(0) below picks it.
		row(InefficiencyReason.class, "{Id:'" + UUID.randomUUID() + "',Name:'Closed',State:'A'}");
		RealizationActivity screen = startVisit();
		// The menu item opens an androidx confirmation dialog; its positive button leads to the
		// list of reasons.
		shadowOf(screen).clickMenuItem(R.id.menu_mark_inefficient);
		shadowOf(Looper.getMainLooper()).idle();
		((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		ActivitySfa saved = stored(screen.getActivitySfa());
		assertEquals(Boolean.FALSE, saved.getIsEfficient());
		assertEquals("Closed", saved.getInefficiencyReason().getName());
		// The screen's own activity is updated as well as the stored row.
		assertEquals(Boolean.FALSE, screen.getActivitySfa().getIsEfficient());
	}

	@Test
	public void daySummaryCountsTheDaysActivities() throws Exception {
		// One started visit today, so both the activity and the visit counts read 1.
		startVisit();
		shadowOf(launcher).clickMenuItem(R.id.menu_day_summary);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Each label's text is its string resource followed directly by the count.
		assertEquals(launcher.getString(R.string.activities_summary_activities) + 1, ((TextView) dialog.findViewById(R.id.summary_activities)).getText().toString());
		assertEquals(launcher.getString(R.string.activities_summary_visits) + 1, ((TextView) dialog.findViewById(R.id.summary_visits)).getText().toString());

		// Shown again when the system recreates the launcher, as on rotation.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Opens the summary on a fresh launcher and recreates it; the dialog must show again with
		// the same count.
		shadowOf(main.get()).clickMenuItem(R.id.menu_day_summary);
		main.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(launcher.getString(R.string.activities_summary_activities) + 1,
				((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.summary_activities)).getText().toString());
	}

	/**
	 * Joins the text of every TextView in a view tree depth first, each followed by '|', so a row
	 * with TextViews "A" and "B" gives "A|B|"; a view that is neither a TextView nor a ViewGroup
	 * adds nothing.
	 */
	private static String texts(android.view.View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	@Test
	public void historyCardsShowScenarioPerformerAndComment() throws Exception {
		RealizationActivity screen = startVisit();
		ActivitySfa done = screen.getActivitySfa();
		done.setDescription("Signed the order");
		// done is finished with a description; bare is saved at position 1 with no scenario.
		done.finishRealization(UserDayInfoProxy.getOrCreate(SfaDate.getToday()));
		ActivitySfa bare = new ActivitySfa(UserDayInfoProxy.getOrCreate(SfaDate.getToday()).getDayInfo(DbAdapter.getInstance().getCurrent()), visit, customer, 1, null);
		bare.save();

		// The adapter gets its context through a lambda returning the launcher.
		ActivityCommentAdapter adapter = new ActivityCommentAdapter(() -> launcher);
		adapter.setItems(java.util.Arrays.asList(stored(done), bare));
		android.widget.ListView list = new android.widget.ListView(launcher);
		// The first card must contain the scenario name, the performer's Name and the comment; the
		// whole text is the assertion message so a failure shows it.
		String first = texts(adapter.getView(0, null, list));
		assertTrue(first, first.contains("Sales visit") && first.contains("Agent") && first.contains("Signed the order"));
		// A card of an activity without a scenario shows the no_scenario text.
		assertTrue(texts(adapter.getView(1, null, list)).contains(launcher.getString(R.string.no_scenario)));
	}

	@Test
	public void commentStepAttachesAPickedFileOfUnknownType() throws Exception {
		// The blob type that activity attachments are stored under.
		row(cz.solmetro.amber.entities.BlobType.class, "{Id:'" + CatalogContainer.BlobTypes.ACTIVITY_ATTACHMENT + "',Name:'Attachment',State:'A'}");
		// The .qqz extension has no known type, which is the case this test covers.
		java.io.File picked = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "scan.qqz");
		java.nio.file.Files.write(picked.toPath(), "scan".getBytes());
		RealizationActivity screen = startVisit();
		// Both comment steps attach through the file picker.
		for (int step = 0; step < 2; step++) {
			// fab starts a picker for a result; a result carrying the file's Uri is fed back to
			// the screen.
			screen.getSupportFragmentManager().getFragments().get(step).getView().findViewById(R.id.fab).performClick();
			Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
			shadowOf(screen).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
		}
		java.util.List<cz.solmetro.amber.entities.Blob> attachments = stored(screen.getActivitySfa()).getAttachments();
		// One attachment per step, both on the same activity, and the second step's list shows
		// both.
		assertEquals(2, attachments.size());
		assertEquals(2, ((android.widget.ListView) screen.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.listView)).getAdapter().getCount());
		assertEquals("scan.qqz", attachments.get(0).getOriginalName());
		// The stored local path points to a file that exists.
		assertTrue(new java.io.File(attachments.get(0).getLocalPath()).exists());
	}

	@Test
	public void aRealizedVisitOpensReadOnly() throws Exception {
		ActivitySfa done = startVisit().getActivitySfa();
		done.setDescription("Signed");
		done.finishRealization(UserDayInfoProxy.getOrCreate(SfaDate.getToday()));
		RealizationActivity screen = Robolectric.buildActivity(RealizationActivity.class,
				ActivityUtils.createActivityRealizationIntent(launcher, done)).setup().get();
		android.view.View comment = screen.getSupportFragmentManager().getFragments().get(0).getView();
		// A realized visit hides the editable comment and the fab and shows the saved text
		// read-only; the inefficient menu item is absent.
		assertEquals(android.view.View.GONE, comment.findViewById(R.id.txtCommentEditable).getVisibility());
		assertEquals("Signed", ((TextView) comment.findViewById(R.id.txtComment)).getText().toString());
		assertEquals(android.view.View.GONE, comment.findViewById(R.id.fab).getVisibility());
		assertEquals(null, shadowOf(screen).getOptionsMenu().findItem(R.id.menu_mark_inefficient));
		// Two Next clicks pass both steps and finish the screen without saving anything new.
		screen.findViewById(R.id.btnNext).performClick();
		screen.findViewById(R.id.btnNext).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void acquisitionEvidenceWithAnEmptyNameBlocksTheNextSteps() throws Exception {
		// Replaces the scenario field, so step and startVisit use this acquisition scenario with
		// Evidence first.
		scenario = row(Scenario.class, "{Id:'" + UUID.randomUUID() + "',Name:'Acquisition',State:'A',RelatedActivityTypeId:'" + visit.getId() + "'}");
		step("Evidence", 'E', 1);
		step("Notes", 'C', 2);
		RealizationActivity screen = startVisit();
		TextView title = screen.findViewById(R.id.realization_step_title);
		android.view.View evidence = screen.getSupportFragmentManager().getFragments().get(0).getView();
		((TextView) evidence.findViewById(R.id.address)).setText("Main 7");
		((TextView) evidence.findViewById(R.id.city_data)).setText("Brno");
		TextView name = evidence.findViewById(R.id.name);
		// With an empty name Next stays on the evidence step and sets the mandatory error on the
		// field.
		name.setText("");
		screen.findViewById(R.id.btnNext).performClick();
		assertEquals("1/2 Evidence", title.getText().toString());
		assertEquals(screen.getString(R.string.mandatory_mode_mandatory), name.getError().toString());
		// Once a name is given, Next moves on and the name is written to the stored customer.
		name.setText("Alfa Oil");
		screen.findViewById(R.id.btnNext).performClick();
		assertEquals("2/2 Notes", title.getText().toString());
		assertEquals("Alfa Oil", SfaApp.getInstance().getDao(Customer.class).load(customer.getId()).getName());
	}

	/** An acquisition visit of a customer with every field the assessment asks for. */
	private RealizationActivity startAssessment(String ico) throws Exception {
		// Replaces the scenario and customer fields so startVisit uses them; the customer has
		// state 'U', full address, a country, a segment and the ICO each test passes.
		scenario = row(Scenario.class, "{Id:'" + UUID.randomUUID() + "',Name:'Acquisition',State:'A',RelatedActivityTypeId:'" + visit.getId() + "'}");
		step("Assessment", 'A', 1);
		step("Notes", 'C', 2);
		Country cz = row(Country.class, "{Id:'" + UUID.randomUUID() + "',Name:'Czech Republic',State:'A',Code:'CZ'}");
		customer = row(Customer.class, "{Id:'" + UUID.randomUUID() + "',Name:'Alfa Oil',State:'U',AreaId:'" + customer.getAreaId() + "',AddressStreet:'Main 7',AddressCity:'Brno',AddressZip:'60200',AddressCountryId:'"
				+ cz.getId() + "',SegmentId:'" + UUID.randomUUID() + "',ICO:'" + ico + "'}");
		return startVisit();
	}

	/**
	 * Clicks assess, idles the looper and returns the latest alert, the dialog that chooses the
	 * outcome.
	 */
	private static AlertDialog assess(RealizationActivity screen) {
		screen.findViewById(R.id.btnAssess).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void assessmentStopsOnAnIcoOfAnotherCustomerOnTheServer() throws Exception {
		// The assessment's ICO check contacts this server.
		syncserver.SyncServer server = cz.solmetro.sfa.ares.AresTest.startSyncServer();
		try {
			RealizationActivity screen = startAssessment("25596641");
			// The check's InfoDialog is added to the step fragment's child manager, so the poll
			// below looks there every 20 ms for up to 10 seconds.
			androidx.fragment.app.FragmentManager step = screen.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager();
			screen.findViewById(R.id.btnAssess).performClick();
			for (long end = System.currentTimeMillis() + 10000; step.findFragmentByTag("InfoDialog") == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			android.app.Dialog info = ((androidx.fragment.app.DialogFragment) step.findFragmentByTag("InfoDialog")).getDialog();
			assertEquals("ICO 25596641 belongs to Autoservis Novak s.r.o.", ((TextView) info.findViewById(android.R.id.message)).getText().toString());
			// The customer's state stays UNDECIDED when the ICO belongs to another customer.
			assertEquals(cz.solmetro.sfa.entities.CustomerState.UNDECIDED, stored(screen.getActivitySfa()).getCustomer().getState());
		} finally {
			server.stop();
		}
	}

	@Test
	public void successfulAssessmentKeepsTheReasonAndRenamesTheStore() throws Exception {
		row(AcquisitionResultReason.class, "{Id:'" + UUID.randomUUID() + "',Name:'Good terms',State:'A',ReasonType:'S'}");
		// An empty ICO; the store below is created after the screen opens and is renamed on
		// success.
		RealizationActivity screen = startAssessment("");
		// A store owned by the customer and named "Store"; success renames it to the customer's
		// name.
		row(cz.solmetro.sfa.entities.SkuStore.class, "{Id:'" + UUID.randomUUID() + "',Name:'Store',State:'A',OwnerType:'SFA;Customer',OwnerId:'" + customer.getId() + "'}");
		// The positive button takes the success path, and the list that follows offers the single
		// reason row.
		assess(screen).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		ActivitySfa saved = stored(screen.getActivitySfa());
		assertEquals(AcquisitionResultReasonType.SUCCESS, saved.getAcquisitionResultReasonType());
		assertEquals("Good terms", saved.getAcquisitionFailureReason().getName());
		assertEquals(cz.solmetro.sfa.entities.CustomerState.NEW, saved.getCustomer().getState());
		assertEquals("Alfa Oil", cz.solmetro.sfa.entities.SkuStore.getCustomerStore(customer.getId()).getName());
		// Success leaves the screen open on the next step instead of finishing the visit.
		assertEquals("2/2 Notes", ((TextView) screen.findViewById(R.id.realization_step_title)).getText().toString());
	}

	@Test
	public void undecidedWithoutReasonsAndFailureWithAReasonFinishTheVisit() throws Exception {
		row(AcquisitionResultReason.class, "{Id:'" + UUID.randomUUID() + "',Name:'Too expensive',State:'A',ReasonType:'F'}");
		RealizationActivity screen = startAssessment("");
		// The neutral button records UNDECIDED with no reason list, realizes the visit and
		// finishes the screen.
		assess(screen).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		ActivitySfa saved = stored(screen.getActivitySfa());
		assertEquals(AcquisitionResultReasonType.UNDECIDED, saved.getAcquisitionResultReasonType());
		assertEquals(null, saved.getAcquisitionFailureReason());
		assertEquals(ActivityState.REALIZED, saved.getState());

		// A second acquisition visit with a fresh scenario and customer from startAssessment.
		screen = startAssessment("");
		// The negative button leads to the reason list; picking the single reason sets the
		// customer INACTIVE and finishes the screen.
		assess(screen).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		saved = stored(screen.getActivitySfa());
		assertEquals("Too expensive", saved.getAcquisitionFailureReason().getName());
		assertEquals(cz.solmetro.sfa.entities.CustomerState.INACTIVE, saved.getCustomer().getState());
		assertTrue(screen.isFinishing());
	}
}
