/*
 * Shows a single-choice list of active inefficiency reasons, and picking one immediately loads the
 * activity whose id is stored in the fragment arguments, marks it inefficient with that reason,
 * saves it and closes the dialog. Args is the typed wrapper that both builds and reads the
 * argument bundle holding that id. On every dismissal, including cancel, a parent that implements
 * OnDismissListener is told, if one is found.
 */
package cz.solmetro.sfa.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.InefficiencyReason;
import cz.solmetro.sfa.filters.InefficiencyReasonFilter;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class ActivityInefficientDialog extends DialogFragmentBase {

    /**
     * Both constructors share one bundle and one key, so a bundle built from a UUID here can be
     * read back by wrapping getArguments() in a new Args.
     */
    static final class Args implements BundleEx {

        private static String EXTRA_ACTIVITY_ID = "cz.solmetro.sfa.ui.activity.ActivityInefficientDialog.Args.ActivityId";

        private final Bundle args;

        Args(final UUID activityId) {
            this(new Bundle());
            args.putSerializable(EXTRA_ACTIVITY_ID, activityId);
        }

        Args(final Bundle args) {
            this.args = args;
        }

        /**
         * Throws NullPointerException when no id was stored, so the dialog must be shown with
         * arguments built by Args(UUID) before a reason is picked.
         */
        UUID activityId() {
            Serializable id = args.getSerializable(EXTRA_ACTIVITY_ID);
            Objects.requireNonNull(id);
            return (UUID) id;
        }

        @Override
        public Bundle asBundle() {
            return args;
        }
    }

    public interface OnDismissListener {
        void onDismiss(final ActivityInefficientDialog dialog);
    }

    public ActivityInefficientDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only reasons in the Active state are offered; inactive ones never reach the adapter.
        InefficiencyReasonFilter filter = new InefficiencyReasonFilter();
        filter.state = EntityState.Active;
        List<InefficiencyReason> items =
            SfaApp.getInstance().getDao(InefficiencyReason.class)
                .getByFilter(filter);
        final SimpleEntityAdapter adapter =
            new SimpleEntityAdapter<InefficiencyReason>(
                getActivity(),
                android.R.layout.simple_list_item_1,
                android.R.id.text1,
                android.R.layout.simple_list_item_1,
                items);
        adapter.setFormatter(new DefaultNameFormatter<>());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_inefficiency_reason);
        // A checked item of -1 leaves no row preselected, and there is no OK button: a tap commits
        // at once. The activity id is read from the arguments at tap time, not when the dialog is
        // built.
        builder.setSingleChoiceItems(adapter, -1, (dialog, which) -> {
            InefficiencyReason reason = (InefficiencyReason) adapter.getItem(which);
            UUID activityId = new Args(this.getArguments()).activityId();
            ActivitySfa activitySfa = (ActivitySfa) this.getDao(ActivitySfa.class).load(activityId);
            activitySfa.setInefficiencyReason(reason);
            activitySfa.setIsEfficient(false);
            activitySfa.save();
            dialog.dismiss();
        });
        // A null listener means cancel only closes the dialog and saves nothing; onDismiss below
        // still runs.
        builder.setNegativeButton(R.string.cancel, null);
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The null check covers the case where getParent finds no listener, in which case
        // dismissal is silent.
        OnDismissListener listener = getParent(OnDismissListener.class,
            false);
        if(listener != null)
            listener.onDismiss(this);
    }
}
