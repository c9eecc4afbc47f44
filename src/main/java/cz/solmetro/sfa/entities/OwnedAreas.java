package cz.solmetro.sfa.entities;

import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.RawFilter;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.sfa.SfaApp;

import java.util.Iterator;

/**
 * The active areas the current user owns: the user's own areas and the areas below them in the
 * org unit hierarchy, by name. They are read again on every iteration.
 */
public class OwnedAreas implements Iterable<OrgUnit>
{
	@Override
	public Iterator<OrgUnit> iterator()
	{
		return SfaApp.getInstance().getDao(OrgUnit.class).getByFilter(new IClause[] {
				new EqualFilter("state", EntityState.Active),
				new RawFilter("(is_for_current_user = 1 OR EXISTS (SELECT 1 FROM tblOrgUnit OWN WHERE OWN.is_for_current_user = 1"
						+ " AND OWN.state = 'A' AND tblOrgUnit.hierarchy_path LIKE '%/' || OWN.hierarchy_index || '/%'))"),
				new LocalizedColumnSorting("name", SortingDirection.ASC)
		}).iterator();
	}
}
