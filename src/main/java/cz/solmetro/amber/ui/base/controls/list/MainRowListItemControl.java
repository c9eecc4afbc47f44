package cz.solmetro.amber.ui.base.controls.list;

import cz.solmetro.amber.Function;

/**
 * The main line of a row: the main text and a text aligned to the end.
 */
public final class MainRowListItemControl<ENTITY> extends ListItemControlWrap<ENTITY> {
    public MainRowListItemControl(final Function<ENTITY, String> text, final Function<ENTITY, String> end) {
        super(new RowListItemControl<>(text, end, TextListItemControl.MAIN));
    }
}
