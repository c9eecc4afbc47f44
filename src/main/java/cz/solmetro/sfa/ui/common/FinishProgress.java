/*
 * Adapts ProgressBlockingUI.finish to the ActivityApproach steps.
 */
package cz.solmetro.sfa.ui.common;

import android.app.Activity;

/**
 * Ends the blocking progress.
 */
public final class FinishProgress implements ActivityApproach {
    private final ProgressBlockingUI blockingUI;

    public FinishProgress(ProgressBlockingUI blockingUI) {
        this.blockingUI = blockingUI;
    }

    @Override
    public void apply(Activity activity) {
        // Dismisses the shown dialog. With none shown, this does nothing.
        blockingUI.finish();
    }
}
