/*
 * Wraps a control in a ProgressView and runs the content's load through a BackgroundLoad kept in
 * the bag under the key. Init first inits the inner control. It then has each load state change
 * call update, lets the watchdog restart the load, and starts it. The inner control is shown and
 * updated only in the LOADED state. Clear clears the inner control and then the content.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.view.View;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.Bag;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.Watchdog;
import cz.solmetro.amber.value.Cached;

/**
 * Loads the content off the main thread (once, and again whenever the watchdog announces) and
 * shows a progress wheel until the control can show it. The load state is kept in the bag under
 * the key.
 */
public final class ProgressControl implements Control {
    private final Value<? extends ControlContent> content;
    private final Watchdog watchdog;
    private final Control control;
    private final BackgroundLoad load;
    private final Value<ProgressView> view;

    public ProgressControl(final Value<Context> context, final Value<Bag> bag, final Text key,
                           final Value<? extends ControlContent> content, final Control control) {
        this(context, bag, key, content, new Watchdog.Idle(), control);
    }

    public ProgressControl(final Value<Context> context, final Value<Bag> bag, final Text key,
                           final Value<? extends ControlContent> content, final Watchdog watchdog, final Control control) {
        this.content = content;
        this.watchdog = watchdog;
        this.control = control;
        // The background work is the content's own load; the content value is resolved when the
        // load runs, not at construction.
        this.load = new BackgroundLoad(bag, key, v -> content.value().load());
        this.view = new Cached<>(() -> new ProgressView(context.value(), control.view()));
    }

    @Override
    public void init() throws Exception {
        // The inner control is initialised here directly, before loading starts, since the
        // background work is the content's load and not the control's init.
        control.init();
        load.observe(v -> update());
        watchdog.watch(load::load);
        load.start();
    }

    @Override
    public View view() throws Exception {
        return view.value().view();
    }

    @Override
    public void update() throws Exception {
        // In the NONE and LOADING states the wheel shows, and in FAILED the error text; in all
        // three the inner control is hidden and not updated, so it never draws unloaded content.
        if (view.value().show(load.state())) {
            control.update();
        }
    }

    @Override
    public void clear() throws Exception {
        control.clear();
        // The content is cleared after the control that shows it.
        content.value().clear();
    }
}
