/*
 * Loads the choices of the business case filter from the database into three cursors and closes
 * them on clear. The content must be loaded before the cursors hold any rows.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.database.Cursor;
import android.database.MatrixCursor;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.ui.base.controls.common.ControlContent;

/**
 * The choices of the business case filter: the active phases of the user's org units, the user's
 * org units as owners, and the customer segments.
 */
final class BusinessCaseSectionFilterContent implements ControlContent {
	/**
	 * Empty cursors without columns, so the getters and clear work before the first load and never
	 * return null.
	 */
	private Cursor phases = new MatrixCursor(new String[0]);
	private Cursor owners = new MatrixCursor(new String[0]);
	private Cursor segments = new MatrixCursor(new String[0]);

	public Cursor phases() {
		return phases;
	}

	public Cursor owners() {
		return owners;
	}

	public Cursor segments() {
		return segments;
	}

	@Override
	public void load() throws Exception {
		// Only active phases of the current user's org units, in their set position order, with
		// name and id breaking ties.
		phases = query("SELECT BCP.id AS id, BCP.name AS name FROM tblBusinessCasePhase BCP JOIN tblOrgUnit OU ON OU.id = BCP.org_unit_id\n" +
				"WHERE BCP.state = 'A' AND OU.is_for_current_user = 1 ORDER BY BCP.position, BCP.name, BCP.id");
		owners = query("SELECT id, name FROM tblOrgUnit WHERE state = 'A' AND is_for_current_user = 1 ORDER BY name, id");
		segments = query("SELECT id, name, hierarchy_index, hierarchy_path, hierarchy_name FROM tblCustomerSegment WHERE state = 'A' ORDER BY hierarchy_path");
	}

	/**
	 * Raw query on the readable database with no bound arguments.
	 */
	private static Cursor query(String sql) {
		return DbAdapter.getInstance().getDb().getReadableDatabase().rawQuery(sql, null);
	}

	@Override
	public void clear() {
		// After clear the getters still return these closed cursors until the next load replaces
		// them.
		phases.close();
		owners.close();
		segments.close();
	}
}
