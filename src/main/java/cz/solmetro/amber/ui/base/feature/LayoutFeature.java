/*
 * Ties a control's lifecycle to an activity. init prepares the control and sets its view as the
 * whole content view, and update and clear pass straight to the control.
 */
package cz.solmetro.amber.ui.base.feature;

import android.app.Activity;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.controls.Control;

/**
 * Makes the control the content of the activity.
 */
public final class LayoutFeature implements Feature {
    private final Value<Activity> activity;
    private final Control control;

    public LayoutFeature(final Value<Activity> activity, final Control control) {
        this.activity = activity;
        this.control = control;
    }

    @Override
    public void init() throws Exception {
        // The control is initialised before its view is asked for.
        control.init();
        activity.value().setContentView(control.view());
    }

    @Override
    public void update() throws Exception {
        control.update();
    }

    @Override
    public boolean onBackPressed() {
        // This feature never takes the back press, so in a MultiFeature the features after it
        // still get it.
        return false;
    }

    @Override
    public void clear() throws Exception {
        control.clear();
    }
}
