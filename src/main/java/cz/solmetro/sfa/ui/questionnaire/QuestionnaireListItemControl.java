package cz.solmetro.sfa.ui.questionnaire;

import android.app.Activity;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.ListItemControlWrap;
import cz.solmetro.amber.ui.base.controls.list.MainRowListItemControl;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.ActivityQuestionnaireListData;

import java.text.DateFormat;

/**
 * A questionnaire row: its name and whether it is mandatory, the given info line, then how far it
 * is filled in (answered of total in an activity) or when it was last filled in.
 */
public class QuestionnaireListItemControl extends ListItemControlWrap<ActivityQuestionnaireListData> {
    public QuestionnaireListItemControl(Value<? extends Activity> activity, ListItemControl<ActivityQuestionnaireListData> info) {
        super(new DetailsListItemControl<>(
                new MainRowListItemControl<>((ActivityQuestionnaireListData it) -> it.questionnaireName,
                        (ActivityQuestionnaireListData it) -> it.isMandatory ? activity.value().getString(R.string.mandatory) : ""),
                info,
                new InfoTextListItemControl<>((ActivityQuestionnaireListData it) -> it.completionState != null
                        ? activity.value().getString(R.string.questionnaire_answered, it.questionAnsweredCount, it.questionTotalCount)
                        : it.lastCompletedDate != null
                        ? activity.value().getString(R.string.questionnaire_last_completion, DateFormat.getDateInstance().format(it.lastCompletedDate))
                        : activity.value().getString(R.string.questionnaire_not_completed))));
    }
}
