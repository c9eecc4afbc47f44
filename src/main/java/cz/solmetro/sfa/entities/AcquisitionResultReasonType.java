package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.ISfaEnum;

/**
 * The result an acquisition reason explains; NOT_SET for none.
 */
public enum AcquisitionResultReasonType implements ISfaEnum {
    NOT_SET('-'),
    SUCCESS('S'),
    FAILURE('F'),
    UNDECIDED('U'),
    NOT_ACQUISITION('N');

    private final char value;

    AcquisitionResultReasonType(char value) {
        this.value = value;
    }

    @Override
    public char getValue() {
        return value;
    }
}
