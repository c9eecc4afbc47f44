/*
 * Edits a signed whole number through a TextEdit; null is shown as an empty field.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.text.InputType;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;

/**
 * A field for a whole number; an empty field gives null.
 */
public final class IntegerEditControl extends ControlWrap {
    public IntegerEditControl(final Value<Context> context, final Value<Integer> value, final Procedure<Integer> change) {
        // Text is trimmed before parsing, and blank text gives null; text that Integer.valueOf
        // rejects, such as "1.5", throws, and TextEdit marks the field as an error.
        super(new TextEdit<>(context, value, number -> number == null ? "" : number.toString(),
            text -> text.trim().isEmpty() ? null : Integer.valueOf(text.trim()),
            InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED, change));
    }
}
