/*
 * Builds query clauses that select an activity's questionnaires by activity id and completion
 * state, on top of the base filter's clauses.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.sfa.entities.ActivityQuestionnaireCompletionState;

import java.util.UUID;

/**
 * Criteria for the questionnaires of an activity: the activity and the completion state.
 */
public class ActivityQuestionnaireFilter extends DaoFilterBase
{
	public UUID activityId;
	public ActivityQuestionnaireCompletionState state;

	@Override
	public IClause[] getFilter()
	{
		// The column names are activity_uid and completion_state; activityId and state are read
		// each time getFilter runs, so set them before calling it.
		return new IClause[] {
			new ClauseCollection(super.getFilter()),
			new EqualFilter("activity_uid", activityId),
			new EqualFilter("completion_state", state)
		};
	}
}
