package cz.solmetro.amber.ui.base.controls.text;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.Function;
import cz.solmetro.amber.entities.SettingCore;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.formatters.SfaDecimalFormatter;

/**
 * An amount of the entity with two decimals and the default currency; an empty text for null.
 */
public final class Money<ENTITY> implements Function<ENTITY, String> {
    private final Function<ENTITY, SfaDecimal> amount;

    public Money(final Function<ENTITY, SfaDecimal> amount) {
        this.amount = amount;
    }

    @Override
    public String apply(final ENTITY entity) throws Exception {
        final SfaDecimal value = amount.apply(entity);
        return value == null ? "" : new SfaDecimalFormatter("#,##0.00", "").format(Application.getInstance(), value)
            + SettingCore.getDefaultCurrencyWithLeadingSpace();
    }
}
