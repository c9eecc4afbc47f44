package cz.solmetro.amber.formatters;

import android.content.Context;
import android.text.format.Formatter;

/**
 * A size in bytes as the device writes file sizes (e.g. "1.2 MB").
 */
public class FileSizeFormatter extends NullableStringFormatterBase<Long> {
    @Override
    public String getString(Context context, Long value) {
        return Formatter.formatFileSize(context, value);
    }
}
