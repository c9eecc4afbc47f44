package cz.solmetro.amber.ui.base.controls.list;

import cz.solmetro.amber.Function;

/**
 * A line of additional information in a row.
 */
public final class InfoTextListItemControl<ENTITY> extends ListItemControlWrap<ENTITY> {
    public InfoTextListItemControl(final Function<ENTITY, String> text) {
        super(new TextListItemControl<>(text, TextListItemControl.INFO));
    }
}
