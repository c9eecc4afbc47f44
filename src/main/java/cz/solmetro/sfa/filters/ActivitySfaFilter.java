package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.FilterClause;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.InFilter;
import cz.solmetro.amber.dao.queryclauses.OrFilter;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.entities.ActivityState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Criteria for activities: realization date, customer, states, and the user, who planned or
 * performs the activity or (when areas are given) owns one of its areas.
 */
public class ActivitySfaFilter extends DaoFilterBase implements Serializable
{
	private static final long serialVersionUID = 1L;

	public SfaDate realizationDate;
	public UUID customerId;
	public List<ActivityState> states;
	public UUID userId;
	public List<UUID> areaIds;

	@Override
	public IClause[] getFilter()
	{
		FilterClause userClause = null;
		if (userId != null) {
			userClause = areaIds == null
					? new OrFilter(new EqualFilter("planned_by_id", userId), new EqualFilter("performed_by_id", userId))
					: new OrFilter(new EqualFilter("planned_by_id", userId), new EqualFilter("performed_by_id", userId), new InFilter("area_id", areaIds));
		}
		return new IClause[] {
			new ClauseCollection(super.getFilter()),
			new EqualFilter("realization_date", realizationDate),
			new EqualFilter("customer_id", customerId),
			new InFilter("state", states),
			userClause
		};
	}

	/**
	 * The activities of the day that the user planned or performs, or that belong to one of the
	 * areas (null areas: no area condition).
	 */
	public static ActivitySfaFilter getForDay(SfaDate date, UUID userId, Iterable<OrgUnit> areas)
	{
		ActivitySfaFilter filter = new ActivitySfaFilter();
		filter.realizationDate = date;
		filter.userId = userId;
		if (areas != null) {
			filter.areaIds = new ArrayList<>();
			for (OrgUnit area : areas) {
				filter.areaIds.add(area.getId());
			}
		}
		return filter;
	}
}
