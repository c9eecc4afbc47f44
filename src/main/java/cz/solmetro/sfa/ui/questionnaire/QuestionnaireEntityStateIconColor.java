package cz.solmetro.sfa.ui.questionnaire;

import android.content.Context;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Value;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.ActivityQuestionnaireListData;
import cz.solmetro.sfa.entities.ActivityQuestionnaireCompletionState;

/**
 * The colour of a questionnaire's state icon: completed (or no check due) green, in progress
 * orange, a due mandatory one red, a due optional one grey.
 */
public final class QuestionnaireEntityStateIconColor implements Function<ActivityQuestionnaireListData, Integer> {
    private final Value<Context> context;

    public QuestionnaireEntityStateIconColor(Value<Context> context) {
        this.context = context;
    }

    @Override
    public Integer apply(ActivityQuestionnaireListData it) throws Exception {
        int color;
        if (it.completionState == ActivityQuestionnaireCompletionState.COMPLETED || it.recurrenceMode != null && !it.isRequireCheck()) {
            color = R.color.questionnaire_completed;
        } else if (it.completionState == ActivityQuestionnaireCompletionState.IN_PROGRESS) {
            color = R.color.questionnaire_in_progress;
        } else {
            color = it.isMandatory ? R.color.questionnaire_required : R.color.questionnaire_optional;
        }
        return ContextCompat.getColor(context.value(), color);
    }
}
