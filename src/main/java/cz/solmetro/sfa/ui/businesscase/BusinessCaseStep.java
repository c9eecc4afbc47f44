/*
 * Provides the scenario step that lists business cases during an activity's realization.
 * createFragment opens ActivityBusinessCaseListFragment for the activity id, and getTitle loads
 * the name of the ScenarioStep row. isEmpty counts the active business cases of the activity's
 * customer in org units marked for the current user. The remaining checks return fixed answers:
 * the step is always shown, can always be left, never blocks later steps and saves nothing.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.content.Context;
import android.database.Cursor;

import androidx.fragment.app.Fragment;

import com.j256.ormlite.stmt.StatementBuilder;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.ui.base.FragmentWithArgs;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.ui.activity.IRealizationActivity;
import cz.solmetro.sfa.ui.activity.IRealizationStep;

import java.util.UUID;

public class BusinessCaseStep implements IRealizationStep {

	public BusinessCaseStep(Context context, UUID scenarioStepId, UUID activityId) {
		this.stepId = scenarioStepId;
		this.activityId = activityId;
	}

	/**
	 * stepId is used only to load the title; activityId is passed to the fragment and used to look
	 * up the customer.
	 */
	private final UUID stepId;
	private final UUID activityId;

	@Override
	public Fragment createFragment() throws Exception {
		return new FragmentWithArgs<ActivityBusinessCaseListFragment.Args>(new ActivityBusinessCaseListFragment(), new ActivityBusinessCaseListFragment.Args(activityId)).asFragment();
	}

	@Override
	public String getTitle(Context context) {
		return ((ScenarioStep) SfaApp.getInstance().getDao(ScenarioStep.class).load(stepId)).getName();
	}

	@Override
	public Integer getIcon() {
		return R.drawable.ic_handshake;
	}

	@Override
	public void save(IRealizationActivity owner) {
		// Nothing needed here
	}

	/**
	 * Loads the activity by activityId, not from the argument, to get the customer id, and returns
	 * true when the query yields no rows. The cursor is closed in finally even if getCount throws.
	 */
	@Override
	public boolean isEmpty(ActivitySfa activity) throws Exception {
		// @formatter:off
		String select = 
				"SELECT\n" +
				"	BC.id AS id,\n" + 				
				"	BC.name AS name,\n" + 
				"	BC.expected_closing_date AS expected_closing_date,\n" + 
				"	BC.closed_datetime AS closed_datetime,\n" + 				
				"	BC.nominal_revenue AS nominal_revenue,\n" + 
				"	BCP.color AS phase_color,\n" + 
				"	BCP.phase_type AS phase_type,\n" + 				
				"	BCP.name AS phase_name,\n" + 
				"	OU.name AS org_unit_name\n" + 
				"FROM\n" + 
				"	tblBusinessCase BC\n" + 
				"	JOIN tblBusinessCasePhase BCP ON BCP.id = BC.current_phase_id\n" + 
				"	JOIN tblOrgUnit OU ON OU.id = BC.org_unit_id\n" + 
				"WHERE\n" + 
				"	BC.customer_id = '" + ((ActivitySfa) SfaApp.getInstance().getDao(ActivitySfa.class).load(activityId)).getCustomerId() + "'\n" + 
				"	AND BC.state = 'A'\n" + 
				"	AND OU.is_for_current_user = 1\n" + 
				"ORDER BY\n" + 
				"	BC.created_datetime DESC,\n" + 
				"	BC.expected_closing_date,\n" + 
				"	BC.id";
				// @formatter:on

		Cursor cursor = DbAdapter.getInstance().getDb().getCursor(select, StatementBuilder.StatementType.SELECT);
		try {
			return cursor.getCount() == 0;
		} finally {
			cursor.close();
		}
	}

	@Override
	public boolean canDisplay() {
		return true;
	}

	@Override
	public boolean preventNextSteps(ActivitySfa activity) {
		return false;
	}

	@Override
	public boolean canLeave() {
		return true;
	}

	@Override
	public Integer getNumberOfMandatoryTask(ActivitySfa activity) {
		return null;
	}

	@Override
	public ResultCollection realizationFinishValidation(ActivitySfa activity) {
		return null;
	}
}
