/*
 * Ends the activity and reports success to its caller.
 */
package cz.solmetro.sfa.ui.common;

import android.app.Activity;

/**
 * Closes the activity with RESULT_OK.
 */
public final class FinishActivity implements ActivityApproach {
    @Override
    public void apply(Activity activity) {
        // Set before finish so that the result is delivered with it.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
