/*
 * The preference is read anew on every value() call, so a changed page length shows on the next
 * read without a new object.
 */
package cz.solmetro.amber.printing.config;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Characters per printed line, kept in the default preferences.
 */
public class PageLengthConfig implements PrinterConfig {
    private static final String KEY = "printing_page_length";

    private final Context context;
    private final int defaultValue;

    public PageLengthConfig(Context context, int defaultValue) {
        this.context = context;
        this.defaultValue = defaultValue;
    }

    public int value() {
        // defaultValue from the constructor is returned only while no int is stored under the key.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY, defaultValue);
    }
}
