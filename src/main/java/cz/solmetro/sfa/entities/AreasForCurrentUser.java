package cz.solmetro.sfa.entities;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.sfa.SfaApp;

import java.util.Iterator;

/**
 * The active areas (org units) of the current user, by name. They are read again on every
 * iteration.
 */
public class AreasForCurrentUser implements Iterable<OrgUnit>, Text
{
	@Override
	public Iterator<OrgUnit> iterator()
	{
		return SfaApp.getInstance().getDao(OrgUnit.class).getByFilter(new IClause[] {
				new EqualFilter("is_for_current_user", true),
				new EqualFilter("state", EntityState.Active),
				new LocalizedColumnSorting("name", SortingDirection.ASC)
		}).iterator();
	}

	/**
	 * The area names, separated by commas.
	 */
	@Override
	public String asString()
	{
		StringBuilder names = new StringBuilder();
		for (OrgUnit area : this)
			names.append(names.length() > 0 ? ", " : "").append(area.getName());
		return names.toString();
	}
}
