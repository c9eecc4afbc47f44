package cz.solmetro.sfa.ui.businesscase;

import java.io.Serializable;

/**
 * One value of a business case filter: the current value, its change, and whether it differs from
 * the default.
 */
interface BusinessCaseFilterValue<T> extends Serializable {
	T value() throws Exception;

	void change(T value) throws Exception;

	boolean isChanged() throws Exception;
}
