package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.ISfaEnum;

/**
 * How far a questionnaire of an activity is filled in.
 */
public enum ActivityQuestionnaireCompletionState implements ISfaEnum {
	IN_PROGRESS('I'),
	COMPLETED('C');

	private final char value;

	ActivityQuestionnaireCompletionState(char value) {
		this.value = value;
	}

	@Override
	public char getValue() {
		return value;
	}
}
