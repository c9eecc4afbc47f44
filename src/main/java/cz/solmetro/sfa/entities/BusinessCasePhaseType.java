package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.ISfaEnum;

/**
 * The kind of a business case phase: in progress, or closed as won or lost. A closed phase asks
 * for a result reason of the matching type.
 */
public enum BusinessCasePhaseType implements ISfaEnum {
    IN_PROGRESS('P', AcquisitionResultReasonType.NOT_SET),
    WON('W', AcquisitionResultReasonType.SUCCESS),
    LOST('L', AcquisitionResultReasonType.FAILURE);

    private final char value;
    private final AcquisitionResultReasonType reasonType;

    BusinessCasePhaseType(char value, AcquisitionResultReasonType reasonType) {
        this.value = value;
        this.reasonType = reasonType;
    }

    @Override
    public char getValue() {
        return value;
    }

    public AcquisitionResultReasonType getReasonType() {
        return reasonType;
    }
}
