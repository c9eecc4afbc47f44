package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.ISfaEnum;

/**
 * Kind of a presentation item's content, stored as its one-character code.
 */
public enum PresentationItemType implements ISfaEnum {
	NOT_SET('N'),
	IMAGE('I'),
	VIDEO('V'),
	PDF('P'),
	PPT('T'),
	EXCEL('E'),
	WORD('W');

	private final char value;

	PresentationItemType(char value) {
		this.value = value;
	}

	@Override
	public char getValue() {
		return value;
	}
}
