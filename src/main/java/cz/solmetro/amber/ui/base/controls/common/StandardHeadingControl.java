/*
 * Makes a control into a HeadingControl whose heading is the text, read again on each call;
 * everything else is left to ControlWrap with the given control.
 */
package cz.solmetro.amber.ui.base.controls.common;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.ui.base.controls.Control;

/**
 * The control with its heading.
 */
public final class StandardHeadingControl extends ControlWrap implements HeadingControl {
    private final Text heading;

    public StandardHeadingControl(final Text heading, final Control control) {
        super(control);
        this.heading = heading;
    }

    @Override
    public String heading() throws Exception {
        return heading.asString();
    }
}
