package cz.solmetro.sfa.ui.questionresultfilter;

import cz.solmetro.amber.ui.base.ControlActivityBase;
import cz.solmetro.amber.ui.base.feature.Feature;

/**
 * Picks questionnaire, question and value; returns the customer filter under the extra
 * "CustomerQuestionResultFilter".
 */
public class QuestionResultSelectionActivity extends ControlActivityBase {
    @Override
    protected Feature feature() {
        return new QuestionResultSelectionFeature(() -> this, this::suitcase, this::bag);
    }
}
