package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.ISfaEnum;

/**
 * How the SKUs of a store check were (or are to be) filled.
 */
public enum ActivityStoreCheckProcessingMode implements ISfaEnum
{
	MANUALLY_PROCESSED('M'),
	AUTOMATICALLY_PROCESSED('A'),
	PROCESS_ON_SERVER('S');

	private final char value;

	ActivityStoreCheckProcessingMode(char value) { this.value = value; }

	@Override
	public char getValue() { return value; }
}
