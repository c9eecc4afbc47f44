package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.ISfaEnum;

/**
 * Result of an acquisition (and kind of its reasons), with the state the customer gets from it.
 * NOT_ACQUISITION marks an activity not yet assessed; NOT_SET a business-case phase without reason.
 */
public enum AcquisitionResultReasonType implements ISfaEnum {
	NOT_SET('-', null),
	NOT_ACQUISITION('N', null),
	SUCCESS('S', CustomerState.NEW),
	UNDECIDED('U', CustomerState.UNDECIDED),
	FAILURE('F', CustomerState.INACTIVE);

	private final char value;
	private final CustomerState resultingCustomerState;

	AcquisitionResultReasonType(char value, CustomerState resultingCustomerState) {
		this.value = value;
		this.resultingCustomerState = resultingCustomerState;
	}

	@Override
	public char getValue() {
		return value;
	}

	public CustomerState getResultingCustomerState() {
		return resultingCustomerState;
	}
}
