/*
 * Loads the visits linked to one business case through active rows of tblActivityBusinessCase.
 * Each row carries the visit's realization date, the customer name and the link's description.
 * load replaces the cursor with a new query result, clear closes it, and data returns the current
 * cursor.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.database.Cursor;
import android.database.MatrixCursor;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.ui.base.controls.common.ControlContent;

import java.util.UUID;

/**
 * The activities (visits) a business case was handled in, newest first, with their notes.
 */
final class BusinessCaseEditActivitiesContent implements ControlContent {
	private final Value<UUID> businessCaseId;
	/**
	 * A column-less empty cursor until the first load, so data() has a cursor to return before
	 * then.
	 */
	private Cursor data = new MatrixCursor(new String[0]);

	public BusinessCaseEditActivitiesContent(Value<UUID> businessCaseId) {
		this.businessCaseId = businessCaseId;
	}

	public Cursor data() {
		return data;
	}

	@Override
	public void load() throws Exception {
		// The LEFT JOIN keeps visits that have no matching customer, with customer_name then NULL.
		// Ordering by id after the date keeps visits on the same date in a fixed order. The id is
		// bound in its string form.
		data = DbAdapter.getInstance().getDb().getReadableDatabase().rawQuery(
				"SELECT A.id AS id, A.realization_date AS realization_date, C.name AS customer_name, ABC.description AS description\n" +
				"FROM tblActivityBusinessCase ABC\n" +
				"	JOIN tblActivitySfa A ON A.id = ABC.activity_id\n" +
				"	LEFT JOIN tblCustomer C ON C.id = A.customer_id\n" +
				"WHERE ABC.business_case_id = ? AND ABC.state = 'A'\n" +
				"ORDER BY A.realization_date DESC, A.id",
				new String[] {String.valueOf(businessCaseId.value())});
	}

	@Override
	public void clear() {
		data.close();
	}
}
