/*
 * Builds the query clauses for user day infos: the inherited base criteria and equality tests on
 * date, user_id and state, with no sorting.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;

import java.io.Serializable;
import java.util.UUID;

/**
 * Criteria for user day infos: day, user and state.
 */
public class UserDayInfoFilter extends DaoFilterBase implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Compared with the date column as an SfaDate.
	 */
	public SfaDate date;
	public UUID userId;
	public EntityState state;

	@Override
	public IClause[] getFilter()
	{
		return new IClause[] {
			new ClauseCollection(super.getFilter()),
			new EqualFilter("date", date),
			new EqualFilter("user_id", userId),
			new EqualFilter("state", state)
		};
	}
}
