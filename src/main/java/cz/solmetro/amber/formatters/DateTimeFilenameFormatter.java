package cz.solmetro.amber.formatters;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A date and time as a part of a file name: yyyyMMdd_HHmmss.
 */
public class DateTimeFilenameFormatter extends NullableStringFormatterBase<Date> {
    @Override
    public String getString(Context context, Date value) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(value);
    }
}
