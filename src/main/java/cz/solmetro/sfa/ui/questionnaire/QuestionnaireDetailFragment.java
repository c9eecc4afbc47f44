/*
 * Builds a view with a questionnaire's name, its validity, the customer's last completion and its
 * top-level active questions. The fragment reads the ids from its arguments and calls createView,
 * which QuestionnaireDetailDialog also calls with its own ids. The data comes from the
 * questionnaire DAO and from two raw queries on the readable database.
 */
package cz.solmetro.sfa.ui.questionnaire;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.ui.GroupLayout;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.utils.DatabaseUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Questionnaire;

import java.text.DateFormat;
import java.util.UUID;

/**
 * A questionnaire's name, validity, when the customer last filled it in, and its questions. The
 * questionnaire id comes as the argument "id", the customer as QuestionnaireDetailActivity.CustomerUid.
 */
public class QuestionnaireDetailFragment extends FragmentBase {
    /**
     * This argument is a String, unlike "id", which is stored as a UUID.
     */
    static final String EXTRA_CUSTOMER_UID = "cz.solmetro.sfa.ui.questionnaire.QuestionnaireDetailActivity.CustomerUid";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing customer argument gives a null customer id rather than a parse failure.
        String customerId = requireArguments().getString(EXTRA_CUSTOMER_UID);
        return createView(inflater, container, (UUID) requireArguments().getSerializable("id"),
                customerId == null ? null : UUID.fromString(customerId));
    }

    /**
     * Static, so it works without a fragment instance; the container may be null.
     */
    static View createView(LayoutInflater inflater, ViewGroup container, UUID questionnaireId, UUID customerId) {
        View view = inflater.inflate(R.layout.questionnaire_detail, container, false);
        // The questionnaire must exist, because its getters are used without a null check.
        Questionnaire questionnaire = Application.getInstance().getDao(Questionnaire.class).load(questionnaireId);
        // Date format of the default locale, used for the validity and the last completion.
        DateFormat format = DateFormat.getDateInstance();
        ((TextView) view.findViewById(R.id.lblName)).setText(questionnaire.getName()
                + (questionnaire.isMandatory() ? " (" + inflater.getContext().getString(R.string.mandatory) + ")" : ""));
        ((TextView) view.findViewById(R.id.lblValidity)).setText(inflater.getContext().getString(R.string.questionnaire_validity,
                questionnaire.getValidFrom() == null ? "" : format.format(questionnaire.getValidFrom().toDate()),
                questionnaire.getValidTo() == null ? "" : format.format(questionnaire.getValidTo().toDate())));
        // MAX gives one row even when there are no trace rows, with a null value then, so the null
        // check picks the not-completed text.
        try (Cursor cursor = DbAdapter.getInstance().getDb().getReadableDatabase().rawQuery(
                "SELECT MAX(last_run_date_time) FROM tblSchedulingTriggerSfaTrace WHERE parent_id = ? AND customer_id = ?",
                new String[]{questionnaireId.toString(), String.valueOf(customerId)})) {
            ((TextView) view.findViewById(R.id.lblLastCompletion)).setText(cursor.moveToFirst() && !cursor.isNull(0)
                    ? inflater.getContext().getString(R.string.questionnaire_last_completion, format.format(DatabaseUtils.convertDate(cursor.getString(0))))
                    : inflater.getContext().getString(R.string.questionnaire_not_completed));
        }
        GroupLayout questions = view.findViewById(R.id.pnlQuestions);
        questions.setLabel(inflater.getContext().getString(R.string.questionnaire_questions));
        // Only active questions without a parent, that is, top-level questions, ordered by
        // position.
        try (Cursor cursor = DbAdapter.getInstance().getDb().getReadableDatabase().rawQuery(
                "SELECT question_text FROM tblQuestion WHERE questionnaire_uid = ? AND state = ? AND parent_question_uid IS NULL ORDER BY position",
                new String[]{questionnaireId.toString(), String.valueOf(EntityState.Active.getValue())})) {
            while (cursor.moveToNext()) {
                TextView question = new TextView(inflater.getContext());
                question.setText(cursor.getString(0));
                // 8 above and below, in pixels, since setPadding takes pixels, not dp.
                question.setPadding(0, 8, 0, 8);
                questions.addView(question);
            }
        }
        return view;
    }
}
