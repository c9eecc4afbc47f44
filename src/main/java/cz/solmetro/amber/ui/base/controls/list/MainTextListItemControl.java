/*
 * The main-style single text line of a row: a TextListItemControl with the MAIN style.
 */
package cz.solmetro.amber.ui.base.controls.list;

import cz.solmetro.amber.Function;

/**
 * The main text of a row.
 */
public final class MainTextListItemControl<ENTITY> extends ListItemControlWrap<ENTITY> {
    public MainTextListItemControl(final Function<ENTITY, String> text) {
        super(new TextListItemControl<>(text, TextListItemControl.MAIN));
    }
}
