package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.ISfaEnum;

/**
 * State of a business request, stored as its one-character code.
 */
public enum BusinessRequestState implements ISfaEnum {
	OPEN('O');

	private final char value;

	BusinessRequestState(char value) {
		this.value = value;
	}

	@Override
	public char getValue() {
		return value;
	}
}
