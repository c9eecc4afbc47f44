package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.ISfaEnum;

/**
 * Where a secondary placement comes from: a template (the pattern placements are added from), an
 * individual placement added in a visit, or a permanent one set up centrally.
 */
public enum SecondaryPlacementOrigin implements ISfaEnum {
	TEMPLATE('T'),
	INDIVIDUAL('I'),
	PERMANENT('P');

	private final char value;

	SecondaryPlacementOrigin(char value) {
		this.value = value;
	}

	@Override
	public char getValue() {
		return value;
	}
}
