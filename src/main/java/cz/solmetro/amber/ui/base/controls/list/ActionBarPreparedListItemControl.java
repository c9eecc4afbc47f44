package cz.solmetro.amber.ui.base.controls.list;

import android.content.Context;

import cz.solmetro.amber.ui.base.ListItemControl;

/**
 * A row control that tells where its text starts and ends, so the action bar below the row lines
 * up with it.
 */
public interface ActionBarPreparedListItemControl<ENTITY> extends ListItemControl<ENTITY> {
    int leftMargin(Context context) throws Exception;

    int rightMargin(Context context) throws Exception;
}
