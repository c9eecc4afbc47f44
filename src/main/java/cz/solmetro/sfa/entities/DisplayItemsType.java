package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.ISfaEnum;

/**
 * Which items a visit step shows: those valid on the visit's day, or those starting after it.
 */
public enum DisplayItemsType implements ISfaEnum {
	CURRENT('C'),
	UPCOMING('U');

	private final char value;

	DisplayItemsType(char value) {
		this.value = value;
	}

	@Override
	public char getValue() {
		return value;
	}
}
