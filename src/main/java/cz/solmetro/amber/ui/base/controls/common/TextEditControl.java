/*
 * Wraps a TextEdit set up for plain one-line text input.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.text.InputType;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;

/**
 * A one-line text field.
 */
public final class TextEditControl extends ControlWrap {
    public TextEditControl(final Value<Context> context, final Value<String> value, final Procedure<String> change) {
        // The first converter maps null to an empty string and the second returns the text
        // unchanged; TYPE_CLASS_TEXT selects plain text input.
        super(new TextEdit<>(context, value, text -> text == null ? "" : text, text -> text, InputType.TYPE_CLASS_TEXT, change));
    }
}
