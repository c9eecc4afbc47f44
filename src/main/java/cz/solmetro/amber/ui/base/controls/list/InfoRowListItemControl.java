package cz.solmetro.amber.ui.base.controls.list;

import cz.solmetro.amber.Function;

/**
 * A line of additional information: a text and a text aligned to the end.
 */
public final class InfoRowListItemControl<ENTITY> extends ListItemControlWrap<ENTITY> {
    public InfoRowListItemControl(final Function<ENTITY, String> text, final Function<ENTITY, String> end) {
        super(new RowListItemControl<>(text, end, TextListItemControl.INFO));
    }
}
