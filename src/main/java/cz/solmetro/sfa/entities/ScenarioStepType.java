/*
 * Each step type carries a one-character code, set by its constructor and returned by getValue
 * through the ISfaEnum interface; the code is fixed per constant.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.ISfaEnum;

/**
 * Which realization step a scenario step shows.
 */
public enum ScenarioStepType implements ISfaEnum {
	COMMENT('C'),
	PLANNING_COMMENT('P'),
	ACQUISITION_EVIDENCE('E'),
	ACQUISITION_ASSESMENT('A'),
	BUSINESS_CASES('B'),
	SECONDARY_PLACEMENTS('S');

	private final char value;

	ScenarioStepType(char value) {
		this.value = value;
	}

	@Override
	public char getValue() {
		return value;
	}
}
