package cz.solmetro.amber.ui.base.controls.common;

import cz.solmetro.amber.ui.base.controls.Control;

/**
 * A control with a heading, shown for example as the label of its tab.
 */
public interface HeadingControl extends Control {
    String heading() throws Exception;
}
