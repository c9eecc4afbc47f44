/*
 * One Robolectric test stores a store check, its activity row for this visit and questionnaire
 * answers through CustomerFilterTest.row. StoreCheckQuestionnaireInfoProvider then loads them for
 * the check. init finishes asynchronously. The registered client sets a flag that the test polls
 * while idling the main looper, before asserting, per SKU, the previous completed answer id and
 * the current answer.
 */
package cz.solmetro.sfa.data;

import static cz.solmetro.sfa.entities.CustomerFilterTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cz.solmetro.sfa.entities.ActivityQuestionnaire;
import cz.solmetro.sfa.entities.ActivityStoreCheck;
import cz.solmetro.sfa.entities.StoreCheck;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A store check's SKUs get the last questionnaire completed in an earlier visit ('C' in completion_state)
 * and this visit's own one; a questionnaire left in progress elsewhere is not taken.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreCheckQuestionnaireInfoProviderTest {
    /**
     * NOW is taken once at class load, and DAY is one day in milliseconds. Every completion date
     * is NOW minus a whole number of days.
     */
    private static final long DAY = 86_400_000L, NOW = System.currentTimeMillis();
    private final UUID customer = UUID.randomUUID(), questionnaire = UUID.randomUUID(), visit = UUID.randomUUID();
    private StoreCheck storeCheck;

    /**
     * Saves one answer for the store check. completed 0 writes a null CompletionDate, and any
     * other value uses the /Date(ms)/ form.
     */
    private ActivityQuestionnaire answer(UUID activity, UUID sku, String state, long completed) throws Exception {
        return row(ActivityQuestionnaire.class, "{Id:'" + UUID.randomUUID() + "',ActivityUid:'" + activity + "',QuestionnaireUid:'" + questionnaire
                + "',CustomerUid:'" + customer + "',RelatedEntityId:'" + storeCheck.getId() + "',RelatedSkuId:'" + sku + "',CompletionState:'" + state
                + "',CompletionDate:" + (completed == 0 ? "null" : "'/Date(" + completed + ")/'") + "}");
    }

    @Test
    public void previousCompletedAndCurrentQuestionnairePerSku() throws Exception {
        storeCheck = row(StoreCheck.class, "{Id:'" + UUID.randomUUID() + "',Name:'Oils',State:'A',QuestionnaireId:'" + questionnaire + "'}");
        ActivityStoreCheck check = row(ActivityStoreCheck.class, "{Id:'" + UUID.randomUUID() + "',ActivityId:'" + visit + "',CustomerId:'"
                + customer + "',StoreCheckId:'" + storeCheck.getId() + "',CheckedDate:'/Date(" + NOW + ")/'}");
        UUID oil = UUID.randomUUID(), filter = UUID.randomUUID(), wiper = UUID.randomUUID(), earlier = UUID.randomUUID();
        // Oil has earlier-visit answers completed 9 and 2 days ago, and the later one, last, must
        // be taken.
        answer(earlier, oil, "C", NOW - 9 * DAY);
        ActivityQuestionnaire last = answer(earlier, oil, "C", NOW - 2 * DAY);
        // This visit's in-progress oil answer is expected as the current questionnaire.
        ActivityQuestionnaire current = answer(visit, oil, "I", 0);
        // Filter has only an in-progress answer from an earlier visit, so get(filter) must return
        // null.
        answer(earlier, filter, "I", NOW - DAY);
        ActivityQuestionnaire lastWiper = answer(earlier, wiper, "C", NOW - 3 * DAY);
        // Completed 1 day ago, this is newer than lastWiper, yet it belongs to this visit.
        answer(visit, wiper, "C", NOW - DAY);

        StoreCheckQuestionnaireInfoProvider provider = new StoreCheckQuestionnaireInfoProvider();
        boolean[] ready = {false};
        provider.registerClient(() -> ready[0] = true);
        provider.init(check);
        // Up to 500 rounds of 10 ms, about 5 seconds, before the flag is asserted.
        for (int i = 0; i < 500 && !ready[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ready[0]);
        assertEquals(last.getId(), provider.get(oil).previousActivityQuestionnaireId);
        assertEquals(current.getId(), provider.get(oil).activityQuestionnaire.getId());
        assertNull(provider.get(filter));
        // this visit's own questionnaire, completed before the check, is not the previous one
        assertEquals(lastWiper.getId(), provider.get(wiper).previousActivityQuestionnaireId);
    }
}
