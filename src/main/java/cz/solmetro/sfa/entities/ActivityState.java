package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.ISfaEnum;

/**
 * State of an activity (visit), stored as its one-character code.
 */
public enum ActivityState implements ISfaEnum {
	PLANNED('P'),
	CANCELLED('C');

	private final char value;

	ActivityState(char value) {
		this.value = value;
	}

	@Override
	public char getValue() {
		return value;
	}
}
