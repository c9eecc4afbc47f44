package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.ISfaEnum;

/**
 * State of an order, stored as its one-character code.
 */
public enum OrderState implements ISfaEnum {
	NEW('N'),
	PROPOSAL('P'),
	CONFIRMED('C'),
	REALIZED('R'),
	DELIVERED('D'),
	CANCELLED('X'),
	CANCELED_AFTER_REALISED('Z');

	private final char value;

	OrderState(char value) {
		this.value = value;
	}

	@Override
	public char getValue() {
		return value;
	}

	/**
	 * The stored code, so the state can be written into SQL as the column holds it.
	 */
	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
