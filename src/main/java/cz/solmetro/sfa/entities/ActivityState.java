package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.ISfaEnum;

/**
 * State of an activity (visit), stored as its one-character code: planned, assigned, started
 * (realization running), realized (finished) or cancelled.
 */
public enum ActivityState implements ISfaEnum {
	PLANNED('P'),
	ASSIGNED('A'),
	STARTED('S'),
	REALIZED('R'),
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
