package cz.solmetro.amber.printing.config;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Whether a printed file is opened in a viewer afterwards, kept in the default preferences (on by default).
 */
public class ShowFileConfig implements PrinterConfig {
    private static final String KEY = "printing_show_file";

    private final Context context;

    public ShowFileConfig(Context context) {
        this.context = context;
    }

    public boolean value() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY, true);
    }
}
