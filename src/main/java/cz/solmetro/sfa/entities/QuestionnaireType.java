package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.ISfaEnum;

/**
 * What a questionnaire is filled for, stored as its one-character code.
 */
public enum QuestionnaireType implements ISfaEnum {
	ACTIVITY_RELATED('A');

	private final char value;

	QuestionnaireType(char value) {
		this.value = value;
	}

	@Override
	public char getValue() {
		return value;
	}
}
