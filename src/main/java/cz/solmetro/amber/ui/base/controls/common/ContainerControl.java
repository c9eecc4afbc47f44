package cz.solmetro.amber.ui.base.controls.common;

import android.view.View;
import android.view.ViewGroup;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.value.Cached;

/**
 * Controls shown in a container built once: init, update and clear go to every control in order.
 */
abstract class ContainerControl implements Control {
    private final Iterable<? extends Control> controls;
    private final Value<ViewGroup> view;

    ContainerControl(final Iterable<? extends Control> controls) {
        this.controls = controls;
        this.view = new Cached<>(() -> {
            final ViewGroup container = container();
            for (final Control control : this.controls) {
                add(container, control.view());
            }
            return container;
        });
    }

    /**
     * The empty container, built once.
     */
    abstract ViewGroup container() throws Exception;

    /**
     * Adds the view of a control to the container built by container().
     */
    void add(final ViewGroup container, final View view) throws Exception {
        container.addView(view);
    }

    @Override
    public void init() throws Exception {
        for (final Control control : controls) {
            control.init();
        }
    }

    @Override
    public View view() throws Exception {
        return view.value();
    }

    @Override
    public void update() throws Exception {
        for (final Control control : controls) {
            control.update();
        }
    }

    @Override
    public void clear() throws Exception {
        for (final Control control : controls) {
            control.clear();
        }
    }
}
