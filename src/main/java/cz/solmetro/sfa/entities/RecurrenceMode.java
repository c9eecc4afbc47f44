package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.ISfaEnum;

/**
 * How often a questionnaire is to be filled in: at every visit, once, or again after each planned
 * date of its scheduling trigger.
 */
public enum RecurrenceMode implements ISfaEnum {
	EVERY_TIME('E'),
	ONE_TIME('O'),
	RECURRENCE('R');

	private final char value;

	RecurrenceMode(char value) {
		this.value = value;
	}

	@Override
	public char getValue() {
		return value;
	}
}
