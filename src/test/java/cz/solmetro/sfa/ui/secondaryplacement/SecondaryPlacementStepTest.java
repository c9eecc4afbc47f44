/*
 * Robolectric tests for the secondary placements step of a visit, run through the shared visit
 * fixture with an extra step of type 'S'. Helpers store placements scoped to the fixture's
 * customer and wait for the step's loader by idling the main looper. They also find row buttons by
 * their label text and confirm a check in its detail activity by marking every SKU present. The
 * tests cover listing, check, detail, finish and adding from templates, reloading after
 * recreation, and the mandatory check when the visit is finished.
 */
package cz.solmetro.sfa.ui.secondaryplacement;

import static cz.solmetro.sfa.entities.CustomerFilterTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.CustomerScopeDefinition;
import cz.solmetro.sfa.entities.SecondaryPlacement;
import cz.solmetro.sfa.entities.SecondaryPlacementInstance;
import cz.solmetro.sfa.entities.SecondaryPlacementItem;
import cz.solmetro.sfa.entities.SecondaryPlacementOrigin;
import cz.solmetro.sfa.entities.SecondaryPlacementTuple;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.ui.activity.RealizationActivity;
import cz.solmetro.sfa.ui.activity.VisitScreensTest;

import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * From the app's start: the secondary placements step of a visit (scenario step 'S') lists the
 * customer's placements; check opens the check's detail, finish ends the placement today, the
 * button adds a placement from a template; finishing the visit asks for the mandatory checks.
 */
@RunWith(RobolectricTestRunner.class)
public class SecondaryPlacementStepTest {
	/**
	 * JUnit makes a new test instance per test method, so each test gets its own fixture.
	 */
	private final VisitScreensTest visits = new VisitScreensTest();

	@Before
	public void setUp() throws Exception {
		visits.setUp();
		// Adds the step named "Placements" with type 'S' to the visit scenario before any visit is
		// started.
		visits.step("Placements", 'S', 0);
	}

	@After
	public void tearDown() throws Exception {
		visits.forgetFileProviderRoots();
	}

	/**
	 * Origin is 'I' for a listed placement or 'T' for a template. ValidFrom is yesterday, so the
	 * placement is valid today. The CustomerScopeDefinition row with owner type
	 * "SFA;SecondaryPlacement" links it to the fixture's customer.
	 */
	private SecondaryPlacement placement(String name, char origin, boolean mandatory) throws Exception {
		SecondaryPlacement placement = row(SecondaryPlacement.class, "{Id:'" + UUID.randomUUID() + "',Name:'" + name + "',State:'A',Origin:'" + origin
				+ "',IsCheckMandatory:" + mandatory + ",CollectSkus:true,CollectHeaderIsNew:true,ValidFrom:'/Date(" + SfaDate.getToday().addDays(-1).toDate().getTime() + ")/'}");
		row(CustomerScopeDefinition.class, "{Id:'" + UUID.randomUUID() + "',OwnerId:'" + placement.getId() + "',OwnerType:'SFA;SecondaryPlacement',CustomerId:'" + visits.customer.getId() + "'}");
		return placement;
	}

	/**
	 * The step fragment is taken as the first fragment of the activity's manager.
	 */
	private static Fragment step(RealizationActivity screen) {
		return screen.getSupportFragmentManager().getFragments().get(0);
	}

	/**
	 * Polls for up to 10 seconds. Each round idles the main looper so posted loader results are
	 * delivered, then sleeps 20 ms. It returns silently on timeout, so callers must assert
	 * afterwards, as list() does.
	 */
	private static void await(java.util.function.BooleanSupplier done) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The step's list once its loader delivered the number of rows. */
	private static ListView list(RealizationActivity screen, int rows) throws Exception {
		ListView list = step(screen).getView().findViewById(R.id.sp_list);
		await(() -> list.getAdapter().getCount() == rows);
		assertEquals(rows, list.getAdapter().getCount());
		return list;
	}

	/** Selects the row and clicks its action of the label. */
	private static void action(RealizationActivity screen, ListView list, int position, int label) {
		// The row is selected first. The label is then searched in a newly built view of the same
		// row, and that view must show the action as VISIBLE before it is clicked.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		View action = find(list.getAdapter().getView(position, null, list), screen.getString(label));
		assertEquals(View.VISIBLE, action.getVisibility());
		action.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search that returns the first TextView whose text equals the given one, hidden
	 * or not, or null if there is none.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The check's detail started last: its SKUs marked present and the check confirmed. */
	private static SecondaryPlacementInstance confirmCheck(RealizationActivity screen) {
		// Consumes the next started intent, which must target the instance detail activity.
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(SecondaryPlacementInstanceDetailActivity.class.getName(), intent.getComponent().getClassName());
		SecondaryPlacementInstanceDetailActivity detail = Robolectric.buildActivity(SecondaryPlacementInstanceDetailActivity.class, intent).setup().get();
		ListView skus = detail.findViewById(R.id.sp_skus);
		// setItemChecked marks each SKU row. Apply must then finish the detail screen.
		for (int i = 0; i < skus.getCount(); i++) {
			skus.setItemChecked(i, true);
		}
		detail.findViewById(R.id.btnApply).performClick();
		assertTrue(detail.isFinishing());
		// The last of all stored instances is taken to be the one just confirmed.
		return instances().get(instances().size() - 1);
	}

	private static List<SecondaryPlacementInstance> instances() {
		return SfaApp.getInstance().getDao(SecondaryPlacementInstance.class).getByFilter(new IClause[0]);
	}

	private static List<SecondaryPlacement> individual() {
		// Only INDIVIDUAL-origin placements match, so templates are not counted.
		return SfaApp.getInstance().getDao(SecondaryPlacement.class).getByFilter(new IClause[] { new EqualFilter("origin", SecondaryPlacementOrigin.INDIVIDUAL) });
	}

	@Test
	public void checkOpensTheDetailFinishEndsTodayAndATemplateAddsAPlacement() throws Exception {
		SecondaryPlacement endcap = placement("Endcap", 'I', false);
		Sku oil = row(Sku.class, "{Id:'" + UUID.randomUUID() + "',Code:'A1',Name:'Alfa oil',CitCategory:'',State:'A'}");
		row(SecondaryPlacementItem.class, "{Id:'" + UUID.randomUUID() + "',SecondaryPlacementId:'" + endcap.getId() + "',SkuId:'" + oil.getId() + "',State:'A'}");
		// The template is not listed on the step, which shows one row.
		placement("Gondola template", 'T', false);
		RealizationActivity screen = visits.startVisit();
		// The title places the placements step first of three steps.
		assertEquals("1/3 Placements", ((TextView) screen.findViewById(R.id.realization_step_title)).getText().toString());
		ListView list = list(screen, 1);

		action(screen, list, 0, R.string.check);
		SecondaryPlacementInstance check = confirmCheck(screen);
		assertEquals(endcap.getId(), check.getSecondaryPlacementId());
		assertEquals(Boolean.TRUE, check.isCheckedAndValid());
		assertEquals(Boolean.TRUE, check.getSkus().get(0).getIsPresent());

		action(screen, list, 0, R.string.detail);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		SecondaryPlacementDetailActivity detail = Robolectric.buildActivity(SecondaryPlacementDetailActivity.class, intent).setup().get();
		// The detail text is read from the first child of the first child of the content view.
		String text = ((TextView) ((ViewGroup) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getText().toString();
		assertTrue(text, text.contains("Alfa oil") && text.contains(detail.getString(R.string.secondary_placement_checked)));

		action(screen, list, 0, R.string.finish_secondary_placement);
		// The finish confirmation is a child fragment of the step, under the tag
		// "FinishSecondaryPlacement".
		DialogFragment confirm = (DialogFragment) step(screen).getChildFragmentManager().findFragmentByTag("FinishSecondaryPlacement");
		((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SfaDate.getToday(), SfaApp.getInstance().getDao(SecondaryPlacement.class).load(endcap.getId()).getValidTo());

		// With exactly one template, the button goes straight to the check's detail without a
		// choice dialog.
		step(screen).getView().findViewById(R.id.fab).performClick();
		SecondaryPlacementInstance added = confirmCheck(screen);
		// Two individual placements now exist: Endcap and the one added from the template. The
		// added one's area scope set holds the customer's area.
		assertEquals(2, individual().size());
		assertEquals(Boolean.TRUE, added.getIsNew());
		assertEquals(visits.customer.getAreaId(), SfaApp.getInstance().getDao(cz.solmetro.amber.entities.OrgUnitSetMember.class)
				.getByFilter(new IClause[] { new EqualFilter("entity_set_id", added.getSecondaryPlacement().getAreaScopesId()) }).get(0).getOrgUnitId());
		// Endcap is still listed after finishing, because its ValidTo is today.
		list(screen, 2);
	}

	@Test
	public void theStepListsThePlacementsAgainWhenTheVisitIsRecreated() throws Exception {
		placement("Endcap", 'I', false);
		ActivityController<RealizationActivity> controller = Robolectric.buildActivity(RealizationActivity.class, visits.startVisit().getIntent()).setup();
		// After recreation the step must load its rows again.
		controller.recreate();
		list(controller.get(), 1);
	}

	@Test
	public void theVisitFinishesOnlyWithTheMandatoryCheckConfirmed() throws Exception {
		placement("Endcap", 'I', true);
		RealizationActivity screen = visits.startVisit();
		ListView list = list(screen, 1);
		View next = screen.findViewById(R.id.btnNext);
		// Next is clicked three times from the first of three steps; the third click tries to
		// finish the visit.
		next.performClick();
		next.performClick();
		// AsyncTasks now run inline, so the refusal toast exists right after the click.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		next.performClick();
		assertEquals(screen.getString(R.string.required_secondary_placement_check_not_checked, "Endcap"), ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.btnPrevious).performClick();
		screen.findViewById(R.id.btnPrevious).performClick();
		// The check's detail is opened, and its intent is consumed without confirming. That leaves
		// an invalid check, so finishing is refused again and the visit stays STARTED.
		action(screen, list, 0, R.string.check);
		shadowOf(screen).getNextStartedActivity();
		next.performClick();
		next.performClick();
		next.performClick();
		assertEquals(screen.getString(R.string.secondary_placement_check_is_not_valid, "Endcap"), ShadowToast.getTextOfLatestToast());
		assertEquals(ActivityState.STARTED, SfaApp.getInstance().getDao(ActivitySfa.class).load(screen.getActivitySfa().getId()).getState());

		// Waits until the reloaded row carries the instance before going back to confirm it.
		await(() -> ((SecondaryPlacementTuple) list.getAdapter().getItem(0)).getSecondaryPlacementInstance() != null);
		screen.findViewById(R.id.btnPrevious).performClick();
		screen.findViewById(R.id.btnPrevious).performClick();
		action(screen, list, 0, R.string.check);
		confirmCheck(screen);
		next.performClick();
		next.performClick();
		next.performClick();
		// Idling lets the finish complete, after which the screen is finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void withoutATemplateTheButtonTellsSoWithSeveralItOffersThem() throws Exception {
		RealizationActivity screen = visits.startVisit();
		// With no template stored, the button only shows a toast.
		step(screen).getView().findViewById(R.id.fab).performClick();
		assertEquals(screen.getString(R.string.no_templates_for_secondary_placement), ShadowToast.getTextOfLatestToast());

		placement("Gondola", 'T', true);
		placement("Stand", 'T', false);
		step(screen).getView().findViewById(R.id.fab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With two templates, a dialog tagged "dialog" in the activity's manager offers both.
		AlertDialog dialog = (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
		ListView templates = dialog.getListView();
		assertEquals(2, templates.getCount());
		// Row 1 is picked. The added copy is individual and not mandatory, which matches Stand's
		// flag and not Gondola's.
		templates.performItemClick(templates.getAdapter().getView(1, null, templates), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		SecondaryPlacementInstance added = confirmCheck(screen);
		assertEquals(SecondaryPlacementOrigin.INDIVIDUAL, added.getSecondaryPlacement().getOrigin());
		assertEquals(false, added.getSecondaryPlacement().getIsCheckMandatory());
		// The new individual placement is the only row, since templates are not listed.
		list(screen, 1);
	}
}
