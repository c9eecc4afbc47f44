package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.SfaDecimal;

/**
 * A field for an amount of money, edited as a decimal number.
 */
public final class MoneyEditControl extends ControlWrap {
    public MoneyEditControl(final Value<Context> context, final Value<SfaDecimal> value, final Procedure<SfaDecimal> change) {
        super(new DecimalEditControl(context, value, change));
    }
}
