/*
 * Adapts ProgressBlockingUI.start to the ActivityApproach steps.
 */
package cz.solmetro.sfa.ui.common;

import android.app.Activity;

/**
 * Opens the blocking progress.
 */
public final class StartProgress implements ActivityApproach {
    private final ProgressBlockingUI blockingUI;

    public StartProgress(ProgressBlockingUI blockingUI) {
        this.blockingUI = blockingUI;
    }

    @Override
    public void apply(Activity activity) {
        // start closes any dialog already open first, so one ProgressBlockingUI shows at most one
        // dialog. Pass FinishProgress that same instance.
        blockingUI.start(activity);
    }
}
