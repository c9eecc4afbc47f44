/*
 * Writes two dates of the entity as "from - to", formatting each with the same SfaDateFormatter
 * and the context read at that call.
 */
package cz.solmetro.amber.ui.base.controls.text;

import android.content.Context;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.formatters.SfaDateFormatter;

/**
 * A range of dates, "from - to"; a missing date is left empty.
 */
public final class SfaDateRangeString<ENTITY> implements Function<ENTITY, String> {
    private final Value<Context> context;
    private final Function<ENTITY, SfaDate> from;
    private final Function<ENTITY, SfaDate> to;

    public SfaDateRangeString(final Value<Context> context, final Function<ENTITY, SfaDate> from, final Function<ENTITY, SfaDate> to) {
        this.context = context;
        this.from = from;
        this.to = to;
    }

    @Override
    public String apply(final ENTITY entity) throws Exception {
        final SfaDateFormatter formatter = new SfaDateFormatter("");
        // The " - " is always in the result, even when a date is missing; null dates are passed to
        // the formatter as they are.
        return formatter.format(context.value(), from.apply(entity)) + " - " + formatter.format(context.value(), to.apply(entity));
    }
}
