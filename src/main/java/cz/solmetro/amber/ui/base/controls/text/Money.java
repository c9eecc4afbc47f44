package cz.solmetro.amber.ui.base.controls.text;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.utils.TextUtils;

/**
 * An amount of the entity as a price with the currency.
 */
public final class Money<ENTITY> implements Function<ENTITY, String> {
    private final Function<ENTITY, SfaDecimal> amount;

    public Money(final Function<ENTITY, SfaDecimal> amount) {
        this.amount = amount;
    }

    @Override
    public String apply(final ENTITY entity) throws Exception {
        return TextUtils.formatPriceWithCurrency(amount.apply(entity));
    }
}
