package cz.solmetro.sfa.ui.activity;

import android.content.Context;
import android.content.Intent;

import cz.solmetro.sfa.entities.ActivitySfa;

public final class ActivityUtils {
    public static final String REALIZATION_ACTIVITY = "cz.solmetro.sfa.ui.activity.RealizationActivity";
    public static final String EXTRA_ACTIVITY_ID = REALIZATION_ACTIVITY + ".ActivityId";

    private ActivityUtils() {
    }

    /**
     * Opens the realization of the activity (RealizationActivity, named so as not to tie this
     * helper to the realization screens).
     */
    public static Intent createActivityRealizationIntent(Context context, ActivitySfa activity) {
        return new Intent().setClassName(context, REALIZATION_ACTIVITY).putExtra(EXTRA_ACTIVITY_ID, activity.getId());
    }
}
