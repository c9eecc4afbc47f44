package cz.solmetro.amber.ui.base.controls.list;

import android.content.Context;

import cz.solmetro.amber.ui.base.ListItemControl;

/**
 * A row control whose text spans the whole row, so the action bar has no margins.
 */
public final class DefaultActionBarPreparedListItemControl<ENTITY> extends ListItemControlWrap<ENTITY>
        implements ActionBarPreparedListItemControl<ENTITY> {

    public DefaultActionBarPreparedListItemControl(final ListItemControl<ENTITY> origin) {
        super(origin);
    }

    @Override
    public int leftMargin(final Context context) {
        return 0;
    }

    @Override
    public int rightMargin(final Context context) {
        return 0;
    }
}
