package cz.solmetro.sfa.ui.activity;

import android.content.Context;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.sfa.entities.ActivitySfa;

/**
 * One step of a visit's realization, shown by RealizationActivity in the scenario's order.
 */
public interface IRealizationStep {
	Fragment createFragment() throws Exception;

	String getTitle(Context context);

	Integer getIcon();

	void save(IRealizationActivity owner);

	boolean isEmpty(ActivitySfa activity) throws Exception;

	boolean canDisplay();

	/** True while the step's content keeps the user from the steps after it. */
	boolean preventNextSteps(ActivitySfa activity);

	boolean canLeave();

	Integer getNumberOfMandatoryTask(ActivitySfa activity);

	/** The errors that keep the realization from finishing, or null. */
	ResultCollection realizationFinishValidation(ActivitySfa activity);
}
