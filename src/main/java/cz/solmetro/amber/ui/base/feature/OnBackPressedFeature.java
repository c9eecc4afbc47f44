package cz.solmetro.amber.ui.base.feature;

import android.app.Activity;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;

/**
 * Takes every back press and runs the action instead (the action may finish the activity).
 */
public final class OnBackPressedFeature implements Feature {
    private final Procedure<Void> action;

    /**
     * The action runs in the activity's back press (finishing the activity is up to it).
     */
    public OnBackPressedFeature(final Value<Activity> activity, final Procedure<Void> action) {
        this.action = action;
    }

    @Override
    public void init() {
    }

    @Override
    public void update() {
    }

    @Override
    public boolean onBackPressed() throws Exception {
        action.execute(null);
        return true;
    }

    @Override
    public void clear() {
    }
}
