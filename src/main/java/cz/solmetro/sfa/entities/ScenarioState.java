package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.ISfaEnum;

/**
 * State of a scenario, stored as its one-character code.
 */
public enum ScenarioState implements ISfaEnum {
	ACTIVE('A'),
	INACTIVE('I');

	private final char value;

	ScenarioState(char value) {
		this.value = value;
	}

	@Override
	public char getValue() {
		return value;
	}
}
