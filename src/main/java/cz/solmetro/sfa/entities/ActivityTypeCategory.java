package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.ISfaEnum;

/**
 * Category of an activity type: business (at a customer) or non-business (e.g. a meeting).
 */
public enum ActivityTypeCategory implements ISfaEnum {
	BUSINESS('B'),
	NON_BUSINESS('N');

	private final char value;

	ActivityTypeCategory(char value) {
		this.value = value;
	}

	@Override
	public char getValue() {
		return value;
	}
}
