/*
 * Formats a date taken from the entity with the date format from the device settings of the given
 * context.
 */
package cz.solmetro.amber.ui.base.controls.text;

import android.content.Context;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Value;

import java.util.Date;

/**
 * A date of the entity in the device's date format.
 */
public final class DateString<ENTITY> implements Function<ENTITY, String> {
    private final Value<Context> context;
    private final Function<ENTITY, Date> date;

    public DateString(final Value<Context> context, final Function<ENTITY, Date> date) {
        this.context = context;
        this.date = date;
    }

    @Override
    public String apply(final ENTITY entity) throws Exception {
        // The format is fetched on every call, so a change to the device's date setting shows on
        // the next bind; the context value is read at that time too.
        return android.text.format.DateFormat.getDateFormat(context.value()).format(date.apply(entity));
    }
}
