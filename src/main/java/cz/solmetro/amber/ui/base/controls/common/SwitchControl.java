/*
 * Base for controls that put all their child views into one container and choose which of them to
 * show. The view is built once, on first request, from container and from add for each child in
 * the map's order. All decides whether every child is shown. Init inits every child and then
 * registers update with the watchdog, so a reported change of the key redraws.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.view.View;
import android.view.ViewGroup;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.Watchdog;
import cz.solmetro.amber.value.Cached;

import java.util.Map;

/**
 * Controls of which the current key selects the one shown (or all are shown); hidden controls
 * are not updated. The watchdog announces a change of the key.
 */
abstract class SwitchControl implements Control {
    private final Watchdog watchdog;
    private final Value<?> current;
    private final Map<?, ? extends Control> controls;
    private final Value<ViewGroup> view;

    SwitchControl(final Watchdog watchdog, final Value<?> current, final Map<?, ? extends Control> controls) {
        this.watchdog = watchdog;
        this.current = current;
        this.controls = controls;
        // Subclasses supply container and add; this lambda is the only place they are called, and
        // only on the first request for the view.
        this.view = new Cached<>(() -> {
            final ViewGroup view = container();
            for (final Control control : this.controls.values()) {
                add(view, control.view());
            }
            return view;
        });
    }

    abstract ViewGroup container() throws Exception;

    abstract void add(ViewGroup container, View view) throws Exception;

    /**
     * Whether all controls are shown.
     */
    abstract boolean all() throws Exception;

    @Override
    public void init() throws Exception {
        for (final Control control : controls.values()) {
            control.init();
        }
        watchdog.watch(this::update);
    }

    @Override
    public View view() throws Exception {
        return view.value();
    }

    @Override
    public void update() throws Exception {
        // Builds the view if needed, so each child's view is in the container before its
        // visibility is set.
        view.value();
        final boolean all = all();
        // A key with no control gives null, so when all is false every child is hidden and none is
        // updated.
        final Control shown = controls.get(current.value());
        for (final Control control : controls.values()) {
            // Every child ends each update either GONE or VISIBLE; for keys a and b with current b
            // and all false, a is hidden, while b is shown and updated.
            if (!all && control != shown) {
                control.view().setVisibility(View.GONE);
            }
        }
        for (final Control control : controls.values()) {
            if (all || control == shown) {
                control.view().setVisibility(View.VISIBLE);
                control.update();
            }
        }
    }

    @Override
    public void clear() throws Exception {
        for (final Control control : controls.values()) {
            control.clear();
        }
    }
}
