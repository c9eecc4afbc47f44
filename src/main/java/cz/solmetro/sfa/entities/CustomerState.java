/*
 * Lists the customer states. Each is tied to a one-character code returned by getValue and to a
 * string resource that getName resolves through the given Context, so the displayed name follows
 * the app's resources.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;

import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.sfa.R;

import java.io.Serializable;

/**
 * State of a customer, stored as its one-character code (N, A, U, P, D, I).
 */
public enum CustomerState implements ISfaEnum, IContextNameProvider, Serializable {
	NEW('N', R.string.customer_state_new),
	ACTIVE('A', R.string.customer_state_active),
	UNDECIDED('U', R.string.customer_state_undecided),
	POTENTIAL('P', R.string.customer_state_potential),
	DISCARDED('D', R.string.customer_state_discarded),
	INACTIVE('I', R.string.customer_state_inactive);

	/**
	 * Each constant has its own code; reusing one would make two states share a stored value.
	 */
	private final char value;
	private final int resourceId;

	CustomerState(char value, int resourceId) {
		this.value = value;
		this.resourceId = resourceId;
	}

	@Override
	public char getValue() {
		return value;
	}

	@Override
	public String getName(Context context) {
		return context.getString(resourceId);
	}
}
