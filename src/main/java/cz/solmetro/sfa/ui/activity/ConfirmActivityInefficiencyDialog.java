/*
 * Asks the user to confirm marking an activity as inefficient, loading the activity by the id
 * stored in its arguments. When no inefficiency reasons exist, confirming saves the activity as
 * inefficient without a reason. Otherwise it opens ActivityInefficientDialog for the same activity
 * so a reason can be picked. A parent implementing OnDismissListener is told of the dismissal only
 * when no follow-up dialog was opened.
 */
package cz.solmetro.sfa.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.InefficiencyReason;

import java.io.Serializable;
import java.util.Objects;
import java.util.UUID;

/**
 * Confirm activity inefficiency Dialog
 */
public final class ConfirmActivityInefficiencyDialog extends DialogFragmentBase {

    /**
     * Set when the reason dialog is opened, so onDismiss does not notify the parent while the flow
     * continues in that dialog.
     */
    private boolean showingNextDialog = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ConfirmActivityInefficiencyDialog.Args args = new ConfirmActivityInefficiencyDialog.Args(getArguments());
        UUID activityId = args.activityId();

        // The activity is loaded once, when the dialog is built, and the button handler edits and
        // saves that same instance.
        ActivitySfa activitySfa = (ActivitySfa) getDao(ActivitySfa.class).load(activityId);

        return new AlertDialog.Builder(getActivity())
                .setTitle(activitySfa.getName())
                .setMessage(R.string.confirm_mark_as_inefficient)
                .setPositiveButton(R.string.mark_as_inefficient, (dialog, which) -> {
                    if (!InefficiencyReason.exists()) {
                        activitySfa.setInefficiencyReason(null);
                        activitySfa.setIsEfficient(false);
                        activitySfa.save();
                    } else {
                        showingNextDialog = true;

                        ActivityInefficientDialog activityInefficientDialog = new ActivityInefficientDialog();
                        activityInefficientDialog.setArguments(
                                new ActivityInefficientDialog.Args(activityId).asBundle());
                        activityInefficientDialog.show(
                                getParentFragmentManager(),
                                "ReasonSelect");
                    }
                })
                .setNegativeButton(R.string.delete_confirmation_negative, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (!showingNextDialog) {
            OnDismissListener dismissListener = getParent(OnDismissListener.class, false);
            if (dismissListener != null) {
                dismissListener.onDismiss(this);
            }
        }
    }

    public interface OnDismissListener {
        void onDismiss(ConfirmActivityInefficiencyDialog dialog);
    }

    /**
     * Wraps the argument bundle. The UUID constructor builds a new bundle for setArguments, and
     * the Bundle constructor reads an existing one back.
     */
    static final class Args implements BundleEx {

        private static String EXTRA_ACTIVITY_ID = "cz.solmetro.sfa.ui.activity.ConfirmActivityInefficiencytDialog.Args.ActivityId";

        private final Bundle args;

        Args(UUID activityId) {
            this(new Bundle());
            args.putSerializable(EXTRA_ACTIVITY_ID, activityId);
        }

        Args(Bundle args) {
            this.args = args;
        }

        UUID activityId() {
            Serializable activityId = args.getSerializable(EXTRA_ACTIVITY_ID);
            // A missing id fails here with NullPointerException instead of letting a null id reach
            // the DAO load.
            return (UUID) Objects.requireNonNull(activityId);
        }

        @Override
        public Bundle asBundle() {
            return args;
        }
    }

}
