/*
 * Decorates a control so that the watchdog can trigger its update after init, and leaves every
 * other call to ControlWrap.
 */
package cz.solmetro.amber.ui.base.controls.common;

import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.Watchdog;

/**
 * Updates the control again whenever the watchdog announces.
 */
public final class WatchdogControl extends ControlWrap {
    private final Control origin;
    private final Watchdog watchdog;

    public WatchdogControl(final Control origin, final Watchdog watchdog) {
        super(origin);
        this.origin = origin;
        this.watchdog = watchdog;
    }

    @Override
    public void init() throws Exception {
        // Registering after init means the update callback is handed to the watchdog only once
        // origin is initialised.
        origin.init();
        watchdog.watch(origin::update);
    }
}
