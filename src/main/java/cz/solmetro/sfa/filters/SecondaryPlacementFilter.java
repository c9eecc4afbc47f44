/*
 * Builds the query clauses for secondary placements: the base criteria, state, an inclusive date
 * window, a strict lower bound on valid_from, a customer scope test, an area test, origin and
 * template exclusion, with a name sort last. Each optional test leaves null in its slot when
 * unset, except for the templates flag, which adds its test when it is false.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.GreaterThanFilter;
import cz.solmetro.amber.dao.queryclauses.GreaterThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.IsNullFilter;
import cz.solmetro.amber.dao.queryclauses.LessThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.NotEqualFilter;
import cz.solmetro.amber.dao.queryclauses.NullableFilter;
import cz.solmetro.amber.dao.queryclauses.OrFilter;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.dao.queryclauses.SubQueryFilter;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.OrgUnitSetMember;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.SecondaryPlacement;
import cz.solmetro.sfa.entities.SecondaryPlacementOrigin;

import java.util.UUID;

/**
 * Criteria for secondary placements, by name: state, valid on a date or starting after one, the
 * customer in their scope, the area in their area scope (none: every area), origin. Templates
 * only when asked for.
 */
public class SecondaryPlacementFilter extends DaoFilterBase
{
	public EntityState state;
	/**
	 * Both bounds are inclusive and may be null; the two tests stay separate array entries rather
	 * than one combined and-clause.
	 */
	public SfaDate date;
	/**
	 * Strict: valid_from must be later than this date, so a placement that starts on the date
	 * itself is left out.
	 */
	public SfaDate validFromAfter;
	/**
	 * Tested through ScopeHoldsCustomerFilter, with the owner column built from
	 * SecondaryPlacement.TABLE_NAME plus .id.
	 */
	public UUID customerIdInScope;
	/**
	 * A single area tested by equality on org_unit_id inside the subquery; a placement with a null
	 * area_scopes_id passes for any area.
	 */
	public UUID areaId;
	/**
	 * Setting this to TEMPLATE while includingTemplates is false asks for origin equal to TEMPLATE
	 * and not equal to it at once, so no row matches.
	 */
	public SecondaryPlacementOrigin origin;
	/**
	 * False, the default, adds a not-equal test that drops template rows; true leaves that slot
	 * null.
	 */
	public boolean includingTemplates;

	@Override
	public IClause[] getFilter()
	{
		return new IClause[] {
			new ClauseCollection(super.getFilter()),
			new EqualFilter("state", state),
			date == null ? null : new OrFilter(new LessThanOrEqualFilter("valid_from", date), new IsNullFilter("valid_from")),
			date == null ? null : new OrFilter(new GreaterThanOrEqualFilter("valid_to", date), new IsNullFilter("valid_to")),
			new GreaterThanFilter("valid_from", validFromAfter),
			customerIdInScope == null ? null : new ScopeHoldsCustomerFilter(SfaApp.getInstance().getServerType(SecondaryPlacement.class),
					SecondaryPlacement.TABLE_NAME + ".id", customerIdInScope),
			areaId == null ? null : new OrFilter(new NullableFilter("area_scopes_id", true),
					new SubQueryFilter<OrgUnitSetMember>("area_scopes_id", SfaApp.getInstance().getDao(OrgUnitSetMember.class).getDbDao(),
							"entity_set_id", new EqualFilter("org_unit_id", areaId))),
			new EqualFilter("origin", origin),
			includingTemplates ? null : new NotEqualFilter("origin", SecondaryPlacementOrigin.TEMPLATE),
			new LocalizedColumnSorting("name", SortingDirection.ASC)
		};
	}
}
