package cz.solmetro.sfa.ui.common;

import android.app.Activity;

import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;

/**
 * Tells the user that an unknown error occurred; the activity stays open.
 */
public final class UnknownError implements ActivityApproach {
    @Override
    public void apply(Activity activity) {
        ScreenUtils.showToast(activity, R.string.unknown_error);
    }
}
