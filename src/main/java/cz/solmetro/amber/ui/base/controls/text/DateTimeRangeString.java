package cz.solmetro.amber.ui.base.controls.text;

import android.content.Context;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Value;

import java.text.DateFormat;
import java.util.Date;

/**
 * The times of a range, "begin - end" in the device's time format; a missing end gives "begin -",
 * a missing begin an empty text.
 */
public final class DateTimeRangeString<ENTITY> implements Function<ENTITY, String> {
    private final Value<Context> context;
    private final Function<ENTITY, Date> begin;
    private final Function<ENTITY, Date> end;

    public DateTimeRangeString(final Value<Context> context, final Function<ENTITY, Date> begin, final Function<ENTITY, Date> end) {
        this.context = context;
        this.begin = begin;
        this.end = end;
    }

    @Override
    public String apply(final ENTITY entity) throws Exception {
        final Date from = begin.apply(entity);
        if (from == null) {
            return "";
        }
        final DateFormat format = android.text.format.DateFormat.getTimeFormat(context.value());
        final Date to = end.apply(entity);
        return format.format(from) + " - " + (to == null ? "" : format.format(to));
    }
}
