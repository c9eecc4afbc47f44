/*
 * Lists the answer kinds of a question, each with the one-character code getValue returns for
 * storage and a string resource id for its label.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.sfa.R;

/**
 * The kind of answer a questionnaire's question takes (tblQuestion.type).
 */
public enum QuestionType implements ISfaEnum {
	CONFIRMATION('C', R.string.question_type_confirmation),
	DATE('D', R.string.question_type_date),
	PHOTO('P', R.string.question_type_photo),
	TEXT('T', R.string.question_type_text),
	ONE_OPTION('O', R.string.question_type_one_option),
	MORE_OPTIONS('M', R.string.question_type_more_options),
	YES_NO('Y', R.string.question_type_yes_no),
	INTEGER_NUMBER('I', R.string.question_type_integer),
	DECIMAL_NUMBER('N', R.string.question_type_decimal);

	private final char value;
	private final int resourceId;

	QuestionType(char value, int resourceId) {
		this.value = value;
		this.resourceId = resourceId;
	}

	@Override
	public char getValue() {
		return value;
	}

	public int getResourceId() {
		return resourceId;
	}
}
