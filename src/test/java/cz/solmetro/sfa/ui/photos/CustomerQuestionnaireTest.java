/*
 * Builds one customer's questionnaire set from JSON rows, then checks the questionnaires tab and
 * the detail it opens. questionnaire writes a questionnaire valid from ten days ago and scopes it
 * to one customer through a CustomerScopeDefinition. question adds questions with a position, an
 * optional parent and a state. texts flattens a view tree into its TextView strings, so rows and
 * the detail are checked by content and order. The fragment is hosted in MainActivity with the
 * customer id in its arguments, and DetailActivity is built from the intent its item click
 * records.
 */
package cz.solmetro.sfa.ui.photos;

import static cz.solmetro.sfa.entities.CustomerFilterTest.customer;
import static cz.solmetro.sfa.entities.CustomerFilterTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cz.solmetro.amber.entities.BlobType;
import cz.solmetro.amber.entities.SchedulingTriggerPlanItem;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.ActivityQuestionnaireListData;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerScopeDefinition;
import cz.solmetro.sfa.entities.Question;
import cz.solmetro.sfa.entities.Questionnaire;
import cz.solmetro.sfa.entities.SchedulingTriggerSfaTrace;
import cz.solmetro.sfa.ui.DetailActivity;
import cz.solmetro.sfa.ui.MainActivity;
import cz.solmetro.sfa.ui.customer.CustomerQuestionnaireFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The customer's questionnaires tab lists today's valid questionnaires in the customer's
 * scope with their question counts and completion state, and opens a questionnaire's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerQuestionnaireTest {
    /**
     * Milliseconds in one day, used to shift dates relative to now.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * Formats now plus the given number of days in the /Date(milliseconds)/ form the JSON rows
     * use; negative offsets give past dates, so date(-1) is yesterday.
     */
    private static String date(long offsetDays) {
        return "/Date(" + (System.currentTimeMillis() + offsetDays * DAY) + ")/";
    }

    /**
     * A null validTo is written as JSON null, leaving the questionnaire without an end date. The
     * recurrence mode is stored as a one-character string.
     */
    private static Questionnaire questionnaire(String name, boolean mandatory, char recurrence, String validTo, Customer scope) throws Exception {
        Questionnaire q = row(Questionnaire.class, new JSONObject().put("Id", UUID.randomUUID()).put("Code", name).put("Name", name).put("State", "A")
                .put("Type", "A").put("Mandatory", mandatory).put("ValidFrom", date(-10)).put("ValidTo", validTo == null ? JSONObject.NULL : validTo)
                .put("RecurrenceMode", String.valueOf(recurrence)).toString());
        row(CustomerScopeDefinition.class, new JSONObject().put("Id", UUID.randomUUID()).put("OwnerId", q.getId())
                .put("OwnerType", "SFA;Questionnaire").put("CustomerId", scope.getId()).toString());
        return q;
    }

    private static void question(Questionnaire q, String text, int position, UUID parent, char state) throws Exception {
        // A null parent is written as JSON null, which leaves the question without a parent.
        row(Question.class, new JSONObject().put("Id", UUID.randomUUID()).put("QuestionnaireUid", q.getId()).put("QuestionText", text)
                .put("Position", position).put("ParentQuestionUid", parent == null ? JSONObject.NULL : parent.toString()).put("State", String.valueOf(state)).toString());
    }

    /**
     * Walks depth-first in child order, so the index order of the collected texts follows the view
     * order.
     */
    private static void texts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void listsTodaysQuestionnairesAndOpensOne() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(BlobType.class, "{Id:'" + CatalogContainer.BlobTypes.QUESTIONNAIRE_TYPE + "',Name:'Questionnaire',State:'A'}");
        Customer alfa = customer("Alfa", CatalogContainer.AutomaxCustomerRelation.CUSTOMER, 'A', null, null);
        Customer beta = customer("Beta", CatalogContainer.AutomaxCustomerRelation.CUSTOMER, 'A', null, null);
        // Fridge check gets four questions, but only two are counted: 'How full?' has a parent and
        // 'Old question' is in state 'I'.
        Questionnaire fridge = questionnaire("Fridge check", true, 'O', null, alfa);
        question(fridge, "Is the fridge clean?", 2, null, 'A');
        // Positions are written out of order, 2 before 1, so the detail's order has to come from
        // the position.
        question(fridge, "Is it full?", 1, null, 'A');
        question(fridge, "How full?", 3, UUID.randomUUID(), 'A');
        question(fridge, "Old question", 4, null, 'I');
        // Shelf is optional and valid for ten more days. Its trace, last run five days ago, and
        // its plan item for yesterday together make it completed in the past yet due for a check
        // again.
        Questionnaire shelf = questionnaire("Shelf", false, 'R', date(10), alfa);
        question(shelf, "Facings", 1, null, 'A');
        row(SchedulingTriggerSfaTrace.class, new JSONObject().put("Id", UUID.randomUUID()).put("ParentId", shelf.getId())
                .put("CustomerId", alfa.getId()).put("LastRunDateTime", date(-5)).toString());
        row(SchedulingTriggerPlanItem.class, new JSONObject().put("Id", UUID.randomUUID()).put("ParentId", shelf.getId())
                .put("PlannedDateTime", date(-1)).toString());
        // Expired ended yesterday and Other customer is scoped to Beta, so neither reaches Alfa's
        // list.
        questionnaire("Expired", true, 'E', date(-1), alfa);
        questionnaire("Other customer", true, 'E', null, beta);

        CustomerQuestionnaireFragment fragment = new CustomerQuestionnaireFragment();
        Bundle args = new Bundle();
        // The fragment reads the customer id under this argument key.
        args.putSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id", alfa.getId());
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Alfa", ((TextView) fragment.requireView().findViewById(R.id.lblTitle)).getText().toString());
        ListView list = fragment.getListView();
        // Exactly two rows: Fridge check first, then Shelf.
        assertEquals(2, list.getAdapter().getCount());
        ActivityQuestionnaireListData first = (ActivityQuestionnaireListData) list.getAdapter().getItem(0);
        ActivityQuestionnaireListData second = (ActivityQuestionnaireListData) list.getAdapter().getItem(1);
        assertEquals("Fridge check", first.questionnaireName);
        // Only Fridge check's two active top-level questions are counted.
        assertEquals(2, first.questionTotalCount);
        assertTrue(first.isRequireCheck());
        assertEquals("Shelf", second.questionnaireName);
        assertTrue(second.wasCompletedPast);
        assertTrue(second.isRequireCheck());
        List<String> row = new ArrayList<>();
        texts(list.getAdapter().getView(0, null, list), row);
        // The first row shows the question count, the mandatory mark and the not-completed state.
        assertTrue(row.toString(), row.contains("2 questions") && row.contains(activity.getString(R.string.mandatory))
                && row.contains(activity.getString(R.string.questionnaire_not_completed)));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        DetailActivity screen = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        List<String> shown = new ArrayList<>();
        texts(screen.findViewById(R.id.pnlDetail), shown);
        assertTrue(shown.toString(), shown.contains("Fridge check (" + activity.getString(R.string.mandatory) + ")"));
        // 'Is it full?' (position 1) comes directly before 'Is the fridge clean?' (position 2)
        // among the detail's texts.
        assertEquals(shown.toString(), shown.indexOf("Is the fridge clean?") - 1, shown.indexOf("Is it full?"));
        // The child and the inactive question are left out of the detail too.
        assertFalse(shown.contains("Old question") || shown.contains("How full?"));
    }
}
