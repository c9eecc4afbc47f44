/*
 * Builds the query criteria for activity types. A caller fills the public fields, and getFilter
 * turns them into clauses placed after the base criteria: equality on id, state, category and the
 * work-day flag, an optional exclusion of the acquisition visit type, and a sorting chosen by the
 * caller.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.NotEqualFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.sfa.entities.ActivityTypeCategory;
import cz.solmetro.sfa.entities.CatalogContainer;

import java.io.Serializable;
import java.util.UUID;

/**
 * Criteria for activity types. skipAcquisition leaves the acquisition visit type out.
 */
public class ActivityTypeFilter extends DaoFilterBase implements Serializable
{
	private static final long serialVersionUID = 1L;

	public UUID id;
	public EntityState state;
	public ActivityTypeCategory category;
	/**
	 * A Boolean rather than a boolean, so it can also be left null; it is compared by equality
	 * against workday_must_be_started.
	 */
	public Boolean workDayMustBeStarted;
	/**
	 * Defaults to false; only true adds a clause that excludes the acquisition visit type by its
	 * id.
	 */
	public boolean skipAcquisition;
	public SortingClause sorting;

	@Override
	public IClause[] getFilter()
	{
		return new IClause[] {
			new ClauseCollection(super.getFilter()),
			new EqualFilter("id", id),
			new EqualFilter("state", state),
			new EqualFilter("category", category),
			new EqualFilter("workday_must_be_started", workDayMustBeStarted),
			skipAcquisition ? new NotEqualFilter("id", CatalogContainer.ActivityTypes.ACQUISITION_VISIT) : null,
			sorting
		};
	}

	/**
	 * A ready-made value for the sorting field: ascending by localized name.
	 */
	public static SortingClause getSortByName()
	{
		return new LocalizedColumnSorting("name", SortingDirection.ASC);
	}
}
