package cz.solmetro.sfa.ui.formatters;

import android.content.Context;

import cz.solmetro.amber.formatters.NullableStringFormatterBase;

import java.text.DateFormat;
import java.util.Date;

/**
 * The date of the last visit in the medium format, "-" without one.
 */
public class LastVisitDateFormatter extends NullableStringFormatterBase<Date> {
    public LastVisitDateFormatter() {
        super("-");
    }

    @Override
    public String getString(Context context, Date value) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(value);
    }
}
