/*
 * Maps the inefficiency reason catalogue as a plain code table and offers a static check, through
 * the application's DAO, of whether any active reason exists.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.base.CodeTableBase;

/**
 * Reason why an activity was inefficient.
 */
@DatabaseTable(tableName = "tblInefficiencyReason")
public class InefficiencyReason extends CodeTableBase
{
	private static final long serialVersionUID = 1L;

	/**
	 * True when at least one active reason exists.
	 */
	public static boolean exists() {
		// Counts matching rows instead of loading them; STATE comes from the inherited Fields
		// class, and a count of 0 gives false.
		return SfaApp.getInstance().getDao(InefficiencyReason.class)
				.getCountOf(new IClause[] { new EqualFilter(Fields.STATE, EntityState.Active) }) > 0;
	}
}
