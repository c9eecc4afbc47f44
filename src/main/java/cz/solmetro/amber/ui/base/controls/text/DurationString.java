/*
 * Computes the whole minutes between two dates of the entity and writes them as hours and minutes
 * through a string resource.
 */
package cz.solmetro.amber.ui.base.controls.text;

import android.content.Context;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * The length of a range in hours and minutes, for example "1:05 h".
 */
public final class DurationString<ENTITY> implements Function<ENTITY, String> {
    private final Value<Context> context;
    private final Function<ENTITY, Date> begin;
    private final Function<ENTITY, Date> end;

    public DurationString(final Value<Context> context, final Function<ENTITY, Date> begin, final Function<ENTITY, Date> end) {
        this.context = context;
        this.begin = begin;
        this.end = end;
    }

    @Override
    public String apply(final ENTITY entity) throws Exception {
        // The millisecond difference is cut to whole minutes and then split by 60. A range of
        // 3,900,000 ms gives 65 minutes, so 1 hour and 5 minutes go to the resource; 65 minutes 59
        // seconds still gives 1 and 5. Both dates must be present.
        final long minutes = TimeUnit.MILLISECONDS.toMinutes(end.apply(entity).getTime() - begin.apply(entity).getTime());
        return context.value().getString(R.string.duration_hours_minutes, minutes / 60, minutes % 60);
    }
}
