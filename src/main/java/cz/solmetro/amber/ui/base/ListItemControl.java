package cz.solmetro.amber.ui.base;

import android.view.View;
import android.view.ViewGroup;

/**
 * A part of a list row: view builds its view for the row, update shows an entity in a row that
 * contains that view (a control finds its view in the row by its own id).
 */
public interface ListItemControl<ENTITY> {
    View view(ViewGroup parent) throws Exception;

    void update(View view, ENTITY entity, int position) throws Exception;
}
