/*
 * Lists the customer row layouts, currently one with no icon; `getFromString` matches
 * case-insensitively, logs an error for null or a warning for unknown text, and returns
 * TYPE_SEGMENT_LASTVISIT on every path.
 */
package cz.solmetro.sfa.ui.customer;

import cz.solmetro.amber.entities.LogMessage;

public enum CustomerListItemLayout {
	TYPE_SEGMENT_LASTVISIT(false);

	private boolean _hasIcon;

	CustomerListItemLayout(boolean hasIcon) {
		this._hasIcon = hasIcon;
	}

	public static CustomerListItemLayout getFromString(String str) {
		if (str == null) {
			LogMessage.logError("CustomerListItemLayout - string is null!");
			return TYPE_SEGMENT_LASTVISIT;
		}

		if (str.toLowerCase().equals("type_segment_lastvisit"))
			return TYPE_SEGMENT_LASTVISIT;

		LogMessage.logWarning("CustomerListItemLayout - Cannt parse string '" + str.toString() + "'");
		return TYPE_SEGMENT_LASTVISIT;
	}

	public boolean hasIcon() {
		return _hasIcon;
	}
}
