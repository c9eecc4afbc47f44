package cz.solmetro.sfa.ui.common;

import android.app.Activity;

/**
 * A step the UI applies to its activity (show or end a progress, finish, report an error).
 */
public interface ActivityApproach {
    void apply(Activity activity);
}
