package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.text.InputType;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.SfaDecimal;

/**
 * A field for a decimal number; an empty field gives null, a decimal comma is taken as a point.
 */
public final class DecimalEditControl extends ControlWrap {
    public DecimalEditControl(final Value<Context> context, final Value<SfaDecimal> value, final Procedure<SfaDecimal> change) {
        super(new TextEdit<>(context, value, number -> number == null ? "" : number.toString(),
            text -> text.trim().isEmpty() ? null : new SfaDecimal(text.trim().replace(',', '.')),
            InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED, change));
    }
}
