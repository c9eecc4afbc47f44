/*
 * Drives the customer filter end to end through real activities under Robolectric, and also
 * queries the customer DAO directly with a built filter. Rows are written as JSON through
 * CustomerFilterTest.row. The helpers customer and answer assemble the chain a filter has to join:
 * a customer scoped to a scenario, a visit realized today, the questionnaire filled on that visit,
 * and one question result holding the option string. Lists fill asynchronously, so each step first
 * waits with await, which idles the main looper until a condition holds. It then clicks with
 * click, which idles again so the click's effects land before the next step.
 */
package cz.solmetro.sfa.ui.customer;

import static cz.solmetro.sfa.entities.CustomerFilterTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.User;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.CustomerListItem;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.ActivityType;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerFilterTest;
import cz.solmetro.sfa.entities.CustomerScopeDefinition;
import cz.solmetro.sfa.entities.Scenario;
import cz.solmetro.sfa.filters.CustomerFilter;
import cz.solmetro.sfa.filters.CustomerQuestionResultFilter;
import cz.solmetro.sfa.ui.MainActivity;
import cz.solmetro.sfa.ui.activity.AddActivityActivity;
import cz.solmetro.sfa.ui.questionresultfilter.QuestionResultSelectionActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * From the launcher: the customer filter's question-result button picks questionnaire,
 * question and option in QuestionResultSelectionActivity, and apply keeps the customers with
 * that answer.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionResultFilterTest {
	/**
	 * Today's time in the /Date(milliseconds)/ form the JSON rows use for dates. It is fixed once
	 * per class load, so the questionnaire's ValidFrom and every visit's RealizationDate share one
	 * value.
	 */
	private static final String DAY = "/Date(" + System.currentTimeMillis() + ")/";

	/**
	 * Polls for up to 10 seconds, idling the main looper every 20 ms so posted work is delivered.
	 * It returns quietly on timeout, so the assertion that follows is what reports the failure.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Collects every ListView under the view depth-first, in child order, without descending into
	 * a list once found. The selection activity's pages are then addressed by their index in that
	 * order.
	 */
	private static void lists(View view, List<ListView> found) {
		if (view instanceof ListView) {
			found.add((ListView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				lists(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	/**
	 * Clicks a row through a view freshly made by its adapter rather than a laid-out child, so
	 * positions that are not on screen work too. It then idles so the listeners' posted work runs.
	 */
	private static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Inserts an active customer in the area plus a CustomerScopeDefinition owned by the scenario,
	 * with OwnerType 'SFA;Scenario', which ties the customer to that scenario.
	 */
	private static Customer customer(String name, OrgUnit area, Scenario scenario) throws Exception {
		Customer customer = row(Customer.class, "{Id:'" + UUID.randomUUID() + "',Name:'" + name + "',State:'A',AreaId:'" + area.getId() + "'}");
		row(CustomerScopeDefinition.class, "{Id:'" + UUID.randomUUID() + "',OwnerId:'" + scenario.getId() + "',OwnerType:'SFA;Scenario',CustomerId:'" + customer.getId() + "'}");
		return customer;
	}

	/**
	 * Records one answer as a finished visit leaves it: an activity in state 'R' realized today,
	 * an ActivityQuestionnaire linking that activity, the questionnaire and the customer, and a
	 * QuestionResult in state 'A'. Its OptionsValue carries the chosen options, joined by ';' when
	 * there is more than one.
	 */
	private static void answer(Customer customer, UUID questionnaire, UUID question, String option) throws Exception {
		UUID visit = UUID.randomUUID(), filled = UUID.randomUUID();
		row(cz.solmetro.sfa.entities.ActivitySfa.class, "{Id:'" + visit + "',CustomerId:'" + customer.getId() + "',State:'R',RealizationDate:'" + DAY + "'}");
		row(cz.solmetro.sfa.entities.ActivityQuestionnaire.class, "{Id:'" + filled + "',ActivityUid:'" + visit + "',QuestionnaireUid:'" + questionnaire + "',CustomerUid:'" + customer.getId() + "'}");
		row(cz.solmetro.sfa.entities.QuestionResult.class, "{Id:'" + UUID.randomUUID() + "',ActivityQuestionnaireUid:'" + filled + "',QuestionUid:'" + question + "',State:'A',OptionsValue:'" + option + "'}");
	}

	@Test
	public void questionResultPickedInTheFilterKeepsTheCustomersWithThatAnswer() throws Exception {
		// The launcher is built before any rows are written. UserDayInfoProxy.clear then drops any
		// day data it holds, and the user row matches the login name set in preferences.
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		UserDayInfoProxy.clear();
		SfaPreferences.setUsername("agent");
		row(User.class, "{Id:'" + UUID.randomUUID() + "',LoginName:'agent',Name:'Agent',State:'A'}");
		OrgUnit area = row(OrgUnit.class, "{Id:'" + UUID.randomUUID() + "',Name:'Brno',HierarchyIndex:4,HierarchyPath:'/4/',IsForCurrentUser:true,State:'A'}");
		ActivityType visit = row(ActivityType.class, "{Id:'" + CatalogContainer.ActivityTypes.VISIT + "',Name:'Visit',State:'A',Category:'B'}");
		Scenario scenario = row(Scenario.class, "{Id:'" + UUID.randomUUID() + "',Name:'Sales visit',State:'A',RelatedActivityTypeId:'" + visit.getId() + "'}");
		UUID questionnaire = UUID.randomUUID(), question = UUID.randomUUID();
		row(cz.solmetro.sfa.entities.Questionnaire.class, "{Id:'" + questionnaire + "',Code:'OIL',Name:'Oil shelf',State:'A',Type:'A',ValidFrom:'" + DAY + "'}");
		// A question of type 'O' with three ';'-separated options. Position 1 in the option dialog
		// later is the second of these.
		row(cz.solmetro.sfa.entities.Question.class, "{Id:'" + question + "',QuestionnaireUid:'" + questionnaire + "',QuestionText:'Brand on top',Type:'O',Options:'Mobil;Shell;Castrol',Position:1,State:'A'}");
		// Alfa answers the second option and Beta the first, so filtering on the second option
		// must leave Alfa alone.
		answer(customer("Alfa", area, scenario), questionnaire, question, "Shell");
		answer(customer("Beta", area, scenario), questionnaire, question, "Mobil");

		shadowOf(launcher).clickMenuItem(R.id.menu_add_activity);
		AddActivityActivity screen = Robolectric.buildActivity(AddActivityActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		// Clicking entry 0 of the add-activity screen's list makes the customer list load. Both
		// scoped customers must be listed before the filter is opened.
		click(screen.findViewById(android.R.id.list), 0);
		ListView customers = screen.findViewById(R.id.listview);
		await(() -> customers.getAdapter().getCount() == 2);
		shadowOf(screen).clickMenuItem(R.id.action_bar_filter);
		shadowOf(Looper.getMainLooper()).idle();
		// The filter dialog fragment is tagged 'dialog'. The apply button's root view is the whole
		// form, so the question-result and apply buttons are both found from it, and still after
		// the selection activity returns.
		View form = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().findViewById(R.id.btnApply).getRootView();
		form.findViewById(R.id.btnQuestionResult).performClick();

		// The button starts the selection for a result. Its intent is used both to build the
		// selection activity and to hand the result back to the filter screen.
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(QuestionResultSelectionActivity.class.getName(), started.intent.getComponent().getClassName());
		QuestionResultSelectionActivity selection = Robolectric.buildActivity(QuestionResultSelectionActivity.class, started.intent).setup().get();
		List<ListView> pages = new ArrayList<>();
		lists(selection.findViewById(android.R.id.content), pages);
		// The pages load asynchronously: the first must hold two entries before position 1 is
		// picked, and that pick fills the second page with the one question.
		await(() -> pages.get(0).getAdapter().getCount() == 2);
		click(pages.get(0), 1);
		await(() -> pages.get(1).getAdapter().getCount() == 1);
		click(pages.get(1), 0);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // past the dialog's fast-click guard
		// The option dialog is a DialogFragment tagged 'OneOptionDialog'. Position 1 is Alfa's
		// answer, and picking it finishes the selection with RESULT_OK.
		ListView options = ((AlertDialog) ((DialogFragment) selection.getSupportFragmentManager().findFragmentByTag("OneOptionDialog")).getDialog()).getListView();
		click(options, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(selection).getResultCode());
		// The result is delivered to the filter screen by hand, and the form then shows the
		// question's text on its button.
		shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(selection).getResultIntent());
		assertEquals("Brand on top", ((Button) form.findViewById(R.id.btnQuestionResult)).getText().toString());

		form.findViewById(R.id.btnApply).performClick();
		// Applying reloads the list asynchronously. The count check after await fails if Beta is
		// never dropped.
		await(() -> customers.getAdapter().getCount() == 1);
		assertEquals(1, customers.getAdapter().getCount());
		assertEquals("Alfa", ((CustomerListItem) customers.getAdapter().getItem(0)).getName());
	}

	/**
	 * Queries the customer DAO with a CustomerFilter that carries only a more-option selection for
	 * the question, bypassing the UI. It returns the names sorted, so the assertions do not depend
	 * on query order.
	 */
	private static List<String> namesWith(UUID question, String... options) {
		CustomerFilter filter = new CustomerFilter();
		filter.questionResult = new CustomerQuestionResultFilter.Selected(question, "Brands", new CustomerQuestionResultFilter.SpecificFilter.MoreOptionFilter(Arrays.asList(options)));
		List<String> names = new ArrayList<>();
		for (Customer c : SfaApp.getInstance().getDao(Customer.class).getByFilter(filter)) {
			names.add(c.getName());
		}
		Collections.sort(names);
		return names;
	}

	@Test
	public void moreOptionsKeepTheCustomersWithEveryChosenWholeOption() throws Exception {
		UUID questionnaire = UUID.randomUUID(), question = UUID.randomUUID();
		// Alfa answered both options, Beta only the second of them, and Gama a longer option that
		// merely begins with that second one, along with the first.
		answer(CustomerFilterTest.customer("Alfa", CatalogContainer.AutomaxCustomerRelation.CUSTOMER, 'A', null, null), questionnaire, question, "Mobil;Shell");
		answer(CustomerFilterTest.customer("Beta", CatalogContainer.AutomaxCustomerRelation.CUSTOMER, 'A', null, null), questionnaire, question, "Shell");
		answer(CustomerFilterTest.customer("Gama", CatalogContainer.AutomaxCustomerRelation.CUSTOMER, 'A', null, null), questionnaire, question, "Shell Helix;Mobil");
		// With both options chosen, only Alfa holds each as a whole ';'-separated option: Beta
		// lacks one, and Gama's longer option does not count as the shorter one. With one option
		// chosen, Alfa and Beta match, and Gama still does not.
		assertEquals(Collections.singletonList("Alfa"), namesWith(question, "Shell", "Mobil"));
		assertEquals(Arrays.asList("Alfa", "Beta"), namesWith(question, "Shell"));
	}
}
