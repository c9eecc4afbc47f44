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
 * Runs the init of a control that loads its own data off the main thread (once, and again
 * whenever the watchdog announces) and shows a progress wheel until it is done. The load state is
 * kept in the bag under the key.
 */
public final class LoadControl implements Control {
    private final Watchdog watchdog;
    private final Control control;
    private final BackgroundLoad load;
    private final Value<ProgressView> view;

    public LoadControl(final Value<Context> context, final Value<Bag> bag, final Text key, final Control control) {
        this(context, bag, key, new Watchdog.Idle(), control);
    }

    public LoadControl(final Value<Context> context, final Value<Bag> bag, final Text key, final Watchdog watchdog,
                       final Control control) {
        this.watchdog = watchdog;
        this.control = control;
        this.load = new BackgroundLoad(bag, key, v -> control.init());
        this.view = new Cached<>(() -> new ProgressView(context.value(), control.view()));
    }

    @Override
    public void init() throws Exception {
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
        if (view.value().show(load.state())) {
            control.update();
        }
    }

    @Override
    public void clear() throws Exception {
        control.clear();
    }
}
