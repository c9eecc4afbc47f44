package cz.solmetro.amber.ui.base.controls.common;

import android.view.View;

import cz.solmetro.amber.Value;

/**
 * A view id generated once per instance, so a control finds its own view in a reused row.
 */
public final class ControlId implements Value<Integer> {
    private final int id = View.generateViewId();

    @Override
    public Integer value() {
        return id;
    }
}
