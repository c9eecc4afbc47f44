package cz.solmetro.amber.ui.base.controls.common;

import android.view.View;

/**
 * A labelled value of a form: its caption view and its value view.
 */
public interface Field {
    void init() throws Exception;

    View caption() throws Exception;

    View value() throws Exception;

    void update() throws Exception;

    void clear() throws Exception;
}
