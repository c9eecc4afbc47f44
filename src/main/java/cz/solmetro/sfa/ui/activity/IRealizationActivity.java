package cz.solmetro.sfa.ui.activity;

import cz.solmetro.sfa.entities.ActivitySfa;

/**
 * The screen hosting the realization steps of one activity.
 */
public interface IRealizationActivity {
	ActivitySfa getActivitySfa();

	boolean getIsReadOnly();

	/** Builds the steps again (a step's result may change them). */
	void updateSteps();

	/** Works out again how far the user may go, after a step's content changed. */
	void refreshLastAllowedStep();
}
