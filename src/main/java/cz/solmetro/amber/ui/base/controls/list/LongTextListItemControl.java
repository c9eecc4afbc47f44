package cz.solmetro.amber.ui.base.controls.list;

import cz.solmetro.amber.Function;

/**
 * A text of any number of lines in a row; an empty text takes no space.
 */
public final class LongTextListItemControl<ENTITY> extends ListItemControlWrap<ENTITY> {
    public LongTextListItemControl(final Function<ENTITY, String> text) {
        super(new TextListItemControl<>(text, TextListItemControl.LONG));
    }
}
