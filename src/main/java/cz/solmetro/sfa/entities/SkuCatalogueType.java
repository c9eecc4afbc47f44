package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.ISfaEnum;

/**
 * How the SKUs of a catalogue are chosen, stored as its one-character code.
 */
public enum SkuCatalogueType implements ISfaEnum {
	DETERMINED_BY_STORE_CHECK('S');

	private final char value;

	SkuCatalogueType(char value) {
		this.value = value;
	}

	@Override
	public char getValue() {
		return value;
	}
}
