package cz.solmetro.sfa.ui;

import android.content.Context;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.common.ControlWrap;

/**
 * The controls of a detail one below another, under the name the sfa detail fragments use: the
 * framework's DetailsControl.
 */
public final class DetailsControl extends ControlWrap {
    public DetailsControl(final Value<Context> context, final Control[] controls) {
        super(new cz.solmetro.amber.ui.base.controls.common.DetailsControl(context, controls));
    }
}
