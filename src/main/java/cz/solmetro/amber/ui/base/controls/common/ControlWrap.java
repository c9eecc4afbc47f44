package cz.solmetro.amber.ui.base.controls.common;

import android.view.View;

import cz.solmetro.amber.ui.base.controls.Control;

/**
 * Delegates every call to the wrapped control, so a subclass can name a control built in its
 * constructor.
 */
public class ControlWrap implements Control {
    private final Control origin;

    public ControlWrap(final Control origin) {
        this.origin = origin;
    }

    @Override
    public void init() throws Exception {
        origin.init();
    }

    @Override
    public View view() throws Exception {
        return origin.view();
    }

    @Override
    public void update() throws Exception {
        origin.update();
    }

    @Override
    public void clear() throws Exception {
        origin.clear();
    }
}
