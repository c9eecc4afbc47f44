package cz.solmetro.amber.ui.base.controls;

import android.view.View;

/**
 * A piece of screen: init loads what it needs, view builds (once) its view, update shows the
 * current data, clear releases what init took.
 */
public interface Control {
    void init() throws Exception;

    View view() throws Exception;

    void update() throws Exception;

    void clear() throws Exception;
}
