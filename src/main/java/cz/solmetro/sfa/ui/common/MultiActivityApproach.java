/*
 * Combines several ActivityApproach steps into one.
 */
package cz.solmetro.sfa.ui.common;

import android.app.Activity;

/**
 * Applies the approaches in order.
 */
public final class MultiActivityApproach implements ActivityApproach {
    private final ActivityApproach[] approaches;

    public MultiActivityApproach(ActivityApproach... approaches) {
        this.approaches = approaches;
    }

    @Override
    public void apply(Activity activity) {
        // Order matters. Example: FinishProgress then FinishActivity dismisses the dialog before
        // closing. An exception stops the remaining steps, and an empty array does nothing.
        for (ActivityApproach approach : approaches) {
            approach.apply(activity);
        }
    }
}
