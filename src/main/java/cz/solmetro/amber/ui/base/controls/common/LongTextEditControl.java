/*
 * Edits free text of several lines through a TextEdit.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.text.InputType;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;

/**
 * A text field of several lines.
 */
public final class LongTextEditControl extends ControlWrap {
    public LongTextEditControl(final Value<Context> context, final Value<String> value, final Procedure<String> change) {
        // Parse returns the text as it is, so it never fails; null shows as an empty field, but an
        // emptied field passes an empty string, not null.
        super(new TextEdit<>(context, value, text -> text == null ? "" : text, text -> text,
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, change));
    }
}
